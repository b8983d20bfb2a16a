/*
 * One parameter: type comes from an XML attribute and value from the element text, so <param
 * type="x">5</param> gives type "x" and value "5".
 */
package dot.loading.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.io.Serializable;

public class ParamXml implements Serializable {

	private static final long serialVersionUID = -4033457702447689438L;

	@JacksonXmlProperty(isAttribute=true)
	public String type;
	
	@JacksonXmlText
	public String value;
}
