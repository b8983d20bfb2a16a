/*
 * A junction tied to one grid tile, with offsets, a connected flag and a list of linked junctions
 * that starts empty.
 */
package dot.mapgen3.hallways;

import java.util.ArrayList;

public class HallwayJunction {
	public final HallwayGridTile gridNode;
	
	public int offsetX;
	public int offsetY;
	public ArrayList<HallwayJunction> connections;
	public boolean didConnect;
	
	public HallwayJunction(HallwayGridTile selectedGridNode) {
		this.gridNode = selectedGridNode;
		this.connections = new ArrayList<HallwayJunction>();
	}
}
