/*
 * Describes one choice within a layer; weight is a primitive double, so an absent weight reads as
 * 0.0.
 */
package dot.loading.xml.dungeons;

import java.io.Serializable;

public class DungeonOptionXml implements Serializable {
	private static final long serialVersionUID = 6905000672124189785L;

	public String reference;
	public double weight;
	public String dungeonFloors;
	public String dungeonFloor;

}
