package dalrovel.map;

import dalrovel.Utils;

import java.awt.Color;
import java.util.ArrayList;

/**
 * <p>Represents a series of tile coordinates for an edge/path in the tile map, with an assigned color.</p>
 * <p>Used for analyzing and displaying connections between tile zones</p>
 *
 */
public class TilePath {
	public ArrayList<MapPosition> path;
	public Color color;
		
	public TilePath(ArrayList<MapPosition> edgePath) {
		// The caller's list is kept, not copied, so the caller's later changes show here.
		this.path = edgePath;
		// Each path gets its own random color so separate paths can be told apart when displayed.
		color = Utils.randColor();
	}
	
	public TilePath() {
		this.path = new ArrayList<MapPosition>();
		color = Utils.randColor();
	}
}
