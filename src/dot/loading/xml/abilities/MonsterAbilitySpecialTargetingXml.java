/*
 * Special targeting for a monster ability: a type name and wrapped params, each param with a type
 * attribute and a text value.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ParamXml;

import java.io.Serializable;

public class MonsterAbilitySpecialTargetingXml implements Serializable {
	
	private static final long serialVersionUID = -7783233253351297721L;

    public String type;

    @JacksonXmlElementWrapper
    @JacksonXmlProperty(localName = "params")
    public ParamXml[] params;
}
