/*
 * Plain strings for the start room, end room, rooms and room selection; an absent element leaves
 * its field null.
 */
package dot.loading.xml.dungeonRoomPlacements;

import java.io.Serializable;

public class CorridorAlgorithmXml implements Serializable {
	private static final long serialVersionUID = -5041870455269559296L;

	public String startRoom;
	public String endRoom;
	public String rooms;
	public String roomSelection;
}
