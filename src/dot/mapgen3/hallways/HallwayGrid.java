/*
 * Builds a width-by-height grid of tiles indexed [x][y], with row 0 northmost. Neighbouring tiles
 * hold one shared edge object for their common boundary, so a flag set through either tile is seen
 * by both. Border sides get edges of their own.
 */
package dot.mapgen3.hallways;

public class HallwayGrid {
	public final int width;
	public final int height;
	public HallwayGridTile[][] grid;
	
	public HallwayGrid(int width, int height) {
		this.width = width;
		this.height = height;
		this.grid = new HallwayGridTile[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				grid[x][y] = new HallwayGridTile();
				grid[x][y].x = x;
				grid[x][y].y = y;
			}
		}
		// Height must be at least 1, because a zero height with a non-zero width throws here.
		for (int x = 0; x < width; x++) {
			grid[x][0].northEdge = new HallwayGridEdge();
			grid[x][height-1].southEdge = new HallwayGridEdge();
		}
		for (int y = 1; y < height; y++) {
			for(int x = 0; x < width; x++) {
				HallwayGridEdge edge = new HallwayGridEdge();
				grid[x][y-1].southEdge = edge;
				grid[x][y].northEdge = edge;
			}
		}
		for(int y = 0; y < height; y++) {
			grid[0][y].westEdge = new HallwayGridEdge();
			grid[width-1][y].eastEdge = new HallwayGridEdge();
		}
		for(int x = 1; x < width; x++) {
			for(int y = 0; y < height; y++) {
				HallwayGridEdge edge = new HallwayGridEdge();
				grid[x-1][y].eastEdge = edge;
				grid[x][y].westEdge = edge;
			}
		}
	}
}
