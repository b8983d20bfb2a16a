/*
 * A single requirement, made of a type string plus its parameters. The root-element annotation
 * lets it be read as a standalone document as well as nested in crafting options.
 */
package dot.loading.xml.requirements;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

@JacksonXmlRootElement(localName="requirement")
public class RequirementXml implements Serializable {    

	private static final long serialVersionUID = 178569282562398698L;
	
	public String type;
	
	/**
	 * Parameters come from a wrapping params element. If it is missing, the array stays null.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="params")
	public ParamXml[] params;

}
