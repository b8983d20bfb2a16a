/*
 * One grid cell with its four side edges, its coordinates, two flags and an optional junction.
 */
package dot.mapgen3.hallways;

import dalrovel.map.Direction;

public class HallwayGridTile {
	public HallwayGridEdge northEdge;
	public HallwayGridEdge southEdge;
	public HallwayGridEdge westEdge;
	public HallwayGridEdge eastEdge;
	public boolean flag;
	public int x;
	public int y;
	public boolean flag2;
	public HallwayJunction junction;
	
	/**
	 * Returns the side opposite the given direction, so North yields southEdge and East yields
	 * westEdge; any other value gives null.
	 */
	public HallwayGridEdge getEdge(Direction direction) {
		if (direction==Direction.North) {
			return this.southEdge;
		} else if (direction==Direction.South) {
			return this.northEdge;
		} else if (direction==Direction.West) {
			return this.eastEdge;
		} else if (direction==Direction.East) {
			return this.westEdge;
		}
		return null;
	}
}
