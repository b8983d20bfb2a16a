/*
 * Root of a monster abilities XML document: the <monsterAbilities> element, whose <monsterAbility>
 * children fill the monsterAbilities array.
 */
package dot.loading.xml.abilities;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "monsterAbilities")
public class MonsterAbilitiesXml implements Serializable {

	private static final long serialVersionUID = -1896780205350909635L;

	@JacksonXmlProperty(localName="monsterAbility")
	public MonsterAbilityXml[] monsterAbilities;
}
