/*
 * Root of a skills document, where every skill child element becomes one SkillXml.
 */
package dot.loading.xml.skills;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName="skills")
public class SkillsXml implements Serializable {

	private static final long serialVersionUID = 9028850034219883655L;
	
	/**
	 * The element name is set by localName, not by the capitalised field name.
	 */
	@JacksonXmlProperty(localName="skill")
    public SkillXml[] Skills;

}
