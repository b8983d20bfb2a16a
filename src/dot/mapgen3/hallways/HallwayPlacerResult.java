/*
 * Hallway placement output: the grid, junction and hallway rooms, the original junctions, area
 * totals and a rating.
 */
package dot.mapgen3.hallways;

import dot.mapgen3.MapRoom;

import java.util.ArrayList;

public class HallwayPlacerResult {
	public HallwayGrid grid;
	public ArrayList<MapRoom> junctions;
	public ArrayList<MapRoom> hallways;
	public ArrayList<HallwayJunction> originalJunctions;
	public int totalArea;
	public int totalHallwayArea;
	public double areaRating;
}
