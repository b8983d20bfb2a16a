/*
 * Three plain strings naming the room selection, the center room and the other rooms; each stays
 * null when its element is absent.
 */
package dot.loading.xml.dungeonRoomPlacements;

import java.io.Serializable;

public class CenterRoomAlgorithmXml implements Serializable {
	private static final long serialVersionUID = -2193350519278892042L;

	public String roomSelection;
	public String centerRoom;
	public String rooms;
}
