package dot.loading.xml.monsters;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

/**
 * Body of a monster drawn from sprite body parts. Each slot is a comma-separated list of sprite
 * body part keys.
 */
public class MonsterHumanXml implements Serializable {
	private static final long serialVersionUID = -4528943730788747322L;

	public String arms;
	public String chest;
	public String head;
	public String legs;
	public String hair;
	public String beard;

	public String loadoutLootTable;

	public Boolean singleSpriteBody;
	public Boolean ignoreGearStats;

	/**
	 * Each loadout is a comma-separated list of item keys.
	 */
	@JacksonXmlElementWrapper(localName = "loadouts")
	@JacksonXmlProperty(localName = "loadout")
	public String[] loadouts;
}
