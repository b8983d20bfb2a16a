/*
 * Wraps a boolean grid, where true marks a blocked cell, so the path finder can ask which cells
 * are blocked and what moves cost.
 */
package dalrovel.pathfinding;

public class BlockedGridMap implements TileBasedMap {

	private boolean[][] map;
	
	public BlockedGridMap(boolean[][] map){
		
		this.map = map;
	}
	
	
	@Override
	public boolean blocked(Mover mover, int x, int y) {
		return x < 0 || y < 0 || map[x][y];
	}

	@Override
	public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
		float cost = 1;
		
		if ((sx != tx) || (sy != ty)) {
			// Any move between two different cells costs 1.414, straight or diagonal; only a
			// same-cell query costs 1.
			cost += 0.414f;
		}
		
		return cost;
	}
	@Override
	public int getHeightInTiles() {
		return map[0].length-1;
	}
	@Override
	public int getWidthInTiles() {
		return map.length-1;
	}
	
	

}
