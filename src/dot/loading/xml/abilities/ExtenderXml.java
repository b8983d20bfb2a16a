/*
 * An extender as read from XML: a type name, an integer amount that reads as 0 when absent, and a
 * wrapped list of params with attribute types.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class ExtenderXml implements Serializable {

	private static final long serialVersionUID = -4429842903726615165L;

    public String type;
    
    public int amount;

    @JacksonXmlElementWrapper
    @JacksonXmlProperty(localName = "params")
    public ParamXml[] params;
}
