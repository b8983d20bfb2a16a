/*
 * Holds per-side clearance counts in tiles, plus shared preset instances.
 */
package dot.mapgen3;

public class PlacementBuffer {
	
	/**
	 * The presets are public, non-final and mutable, so changing a field on one changes it
	 * everywhere it is used; call copy() before editing.
	 */
	public static PlacementBuffer None = new PlacementBuffer(0, 0, 0, 0);
	public static PlacementBuffer North1 = new PlacementBuffer(1, 0, 0, 0);
	public static PlacementBuffer West1 = new PlacementBuffer(0, 0, 0, 1);
	public static PlacementBuffer East1 = new PlacementBuffer(0, 1, 0, 0);
	public static PlacementBuffer North2 = new PlacementBuffer(2, 0, 0, 0);
	public static PlacementBuffer South1 = new PlacementBuffer(0, 0, 1, 0);
	public static PlacementBuffer South2 = new PlacementBuffer(0, 0, 2, 0);
	
	public static PlacementBuffer Perim1 = new PlacementBuffer(1, 1, 1, 1);
	public static PlacementBuffer Perim2WE1SN = new PlacementBuffer(2, 1, 2, 1);
	public static PlacementBuffer Perim1WE = new PlacementBuffer(0, 1, 0, 1);

	public int north;
	public int south;
	public int west;
	public int east;
	/**
	 * Arguments run clockwise, north, east, south, west, so West1 = (0,0,0,1) sets only west.
	 */
	public PlacementBuffer(int north, int east, int south, int west) {
		this.north = north;
		this.south = south;
		this.west = west;
		this.east= east;
	}

	public PlacementBuffer copy() {
		return new PlacementBuffer(north, east, south, west);
	}
	
	/**
	 * Returns this same instance when west equals east, otherwise a new buffer with the two
	 * swapped.
	 */
	public PlacementBuffer mirrorHorizontally() {
		if (west == east) {
			return this;
		} else {
			return new PlacementBuffer(north, west, south, east);
		}
	}
}
