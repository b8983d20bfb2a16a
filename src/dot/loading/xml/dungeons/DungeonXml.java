/*
 * Defines one dungeon by key, with its flags, layers, display info and faction id.
 */
package dot.loading.xml.dungeons;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class DungeonXml implements Serializable {
	private static final long serialVersionUID = -5255428261221964198L;
	
	public String key;
	public String type;
	/**
	 * Boxed fields stay null, not false or 0, when their element is absent.
	 */
	public Boolean isWilderness;
	public Boolean flipStairs;
	@JacksonXmlProperty(localName = "layers")
	public DungeonLayersXml layers;
	public DungeonDisplayInfoXml displayInfo;
	public Integer factionId;

}
