/*
 * Carries one dungeon's display data, filled from XML by field name and nested under
 * DungeonXml.displayInfo.
 */
package dot.loading.xml.dungeons;

import java.io.Serializable;

public class DungeonDisplayInfoXml implements Serializable {
	private static final long serialVersionUID = 5778674537890060370L;

	public String description;
	public String image;
	public String images;
	public Integer difficultyRating;
	public String displayFaction;
	public String size;
	
}
