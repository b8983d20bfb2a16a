/*
 * Root of a weapon-bonus data file: the dataFile element holds a weaponBonuses wrapper whose
 * weaponBonus children are read into the array, each as a WeaponBonusXml.
 */
package dot.loading.xml.weaponbonuses;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "dataFile")
public class WeaponBonusesXml implements Serializable
{
	private static final long serialVersionUID = 1L;

	@JacksonXmlElementWrapper(localName = "weaponBonuses")
	@JacksonXmlProperty(localName = "weaponBonus")
	public WeaponBonusXml[] weaponBonuses;
}
