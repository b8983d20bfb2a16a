/*
 * The input side of a trigger: a type name plus a wrapped list of params, each with a type
 * attribute and a text value.
 */
package dot.loading.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class TriggerInputXml implements Serializable {

	private static final long serialVersionUID = 2920554472261384287L;

	public String type;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="params")
	public ParamXml[] params;
}
