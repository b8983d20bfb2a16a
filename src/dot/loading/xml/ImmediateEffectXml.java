/*
 * Holds one immediate effect as read from XML: a type name, a chance to occur that stays null when
 * absent, and a wrapped list of typed params.
 */
package dot.loading.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class ImmediateEffectXml implements Serializable {

	private static final long serialVersionUID = 8272416772575051192L;

	public String type;

	public Double chanceToOccur;

	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="params")
	public ParamXml[] params;
}
