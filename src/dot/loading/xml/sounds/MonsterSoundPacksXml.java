/*
 * Jackson reads a monsterSoundPacks XML document into this root holder, which keeps the monster
 * sound pack entries in one array.
 */
package dot.loading.xml.sounds;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "monsterSoundPacks")
public class MonsterSoundPacksXml implements Serializable {
	private static final long serialVersionUID = 7989585191816826320L;
	
	/**
	 * Each monsterSoundPack element under the root becomes one entry of this array.
	 */
	@JacksonXmlProperty(localName = "monsterSoundPack")
	public MonsterSoundPackXml[] monsterSoundPacks;

}
