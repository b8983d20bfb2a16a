/*
 * Jackson XML shape for one weapon bonus: name, key, description, an optional status effect name
 * and a wrapped array of modifiers read from the modifiers element.
 */
package dot.loading.xml.weaponbonuses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.ModifierXml;

import java.io.Serializable;

public class WeaponBonusXml implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String name;
	public String key;
	public String description;
	public String statusEffect;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "modifiers")
	public ModifierXml[] modifiers;
}
