/*
 * Jackson reads an abilitySoundPacks XML document into this root holder, which keeps the ability
 * sound pack entries in one array.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "abilitySoundPacks")
public class AbilitySoundPacksXml implements Serializable {
	private static final long serialVersionUID = -7683331177811571818L;
	
	/**
	 * Each abilitySoundPack element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "abilitySoundPack")
	public AbilitySoundPackXml[] abilitySoundPacks;

}
