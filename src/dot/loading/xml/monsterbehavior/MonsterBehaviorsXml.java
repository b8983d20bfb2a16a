package dot.loading.xml.monsterbehavior;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "monsterBehaviors")
public class MonsterBehaviorsXml implements Serializable {
	private static final long serialVersionUID = 3234055652124116461L;

	/**
	 * Each monsterBehavior element becomes one array entry, and the array stays null when none
	 * appear.
	 */
	@JacksonXmlProperty(localName = "monsterBehavior")
	public MonsterBehaviorXml[] monsterBehaviors;
}
