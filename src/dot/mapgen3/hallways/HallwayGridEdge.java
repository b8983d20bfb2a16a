/*
 * Boundary data between tiles; HallwayGrid shares each inner boundary between two neighbours.
 */
package dot.mapgen3.hallways;

public class HallwayGridEdge {
	public int position;
	public boolean flag=false;
}
