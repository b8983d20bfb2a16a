/*
 * Shared state that the mountain steps read and write: an area from (0, 0) with the given size,
 * per-tile arrays indexed [x][y], and the edge paths.
 */
package dot.mapgen3.mountain;

import dalrovel.map.MapArea;
import dalrovel.map.TilePath;

import java.util.ArrayList;

/**
 * Environment for a given state for the map generator
 */
public class MountainContext
{
	public final int height;
	public final int width;
	public MapArea area;
	public byte[][] heightMap;
	public boolean[][] edge;
	public byte[][] marks;
	public ArrayList<TilePath> edgePaths;
	public byte[][] mountainImageType;
	/**
	 * The constructor leaves this null; the edge and image steps fill it from
	 * MapUtil.calculateBooleanJunctions.
	 */
	public short [][] junctions;

	public MountainContext(int width, int height) {
		this.area = new MapArea(0, 0, width, height);
		this.height = height;
		this.width = width;
		this.edgePaths = new ArrayList<>();
		this.edge = new boolean[width][height];
		this.heightMap = new byte[width][height];
		this.marks = new byte[width][height];
		this.mountainImageType = new byte[width][height];
	}
}
