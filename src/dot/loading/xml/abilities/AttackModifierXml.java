/*
 * An attack modifier read as a type name plus wrapped params. Its root element name is
 * "requirement", which Jackson uses only when this object is itself the document root; inside
 * PassiveXml it sits under attackModifiers.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "requirement")
public class AttackModifierXml implements Serializable {

	private static final long serialVersionUID = 8406527849438816035L;

    public String type;

    @JacksonXmlElementWrapper
    @JacksonXmlProperty(localName = "params")
    public ParamXml[] params;
}
