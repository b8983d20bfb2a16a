/*
 * Jackson reads a weaponSoundPacks XML document into this root holder, which keeps the weapon
 * sound pack entries in one array.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "weaponSoundPacks")
public class WeaponSoundPacksXml implements Serializable {
	private static final long serialVersionUID = -2307405287897327867L;

	/**
	 * Each weaponSoundPack element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "weaponSoundPack")
	public WeaponSoundPackXml[] weaponSoundPacks;

}
