/*
 * Holds one dream read from XML: a key, its text, and the requirements listed inside a wrapper
 * element, which stay null when that wrapper is absent.
 */
package dot.loading.xml.dreams;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.requirements.RequirementXml;

import java.io.Serializable;

public class DreamXml implements Serializable {
	private static final long serialVersionUID = 1264033709120304753L;

	public String key;
	public String text;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "requirements")
	public RequirementXml[] requirements;
}
