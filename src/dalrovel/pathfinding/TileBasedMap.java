package dalrovel.pathfinding;

/**
 * The description for a class allowing the pathfinder to
 * determine tile based path finding costs and blockages.
 * 
 */
public interface TileBasedMap {
	/**
	 * AStarPathFinder pads its node grid by this many tiles beyond every map edge and lets
	 * searches enter that ring. blocked() and getCost() can therefore receive coordinates from
	 * -BUFFER up to size + BUFFER - 1, but nodes in the ring are never expanded.
	 */
	int BUFFER = 1;

	/**
	 * Get the width of the tiled map. Note that the width of the 
	 * map is fixed and all tiles provided through the getCost()
	 * and through the blocked() method will always fall within
	 * those constraints.
	 * 
	 * @return The width of the tile map
	 */
	public int getWidthInTiles();
	
	/**
	 * Get the height of the tiled map. Note that the height of the 
	 * map is fixed and all tiles provided through the getCost()
	 * and through the blocked() method will always fall within
	 * those constraints.
	 * 
	 * @return The height of the tile map
	 */
	public int getHeightInTiles();
	
	/**
	 * Check if a given location is blocked, i.e. blocks movement of 
	 * the supplied mover.
	 * 
	 * @param mover The mover moving through space governed by this map.
	 * @param x The x coordinate of the tile being checked.
	 * @param y The y coordinate of the tile being checked.
	 * @return True if the location if blocked for the supplied mover.
	 */
	public boolean blocked(Mover mover, int x, int y);

	/**
	 * Get the cost of moving through the given tile in relation to the supplied 
	 * mover.
	 * 
	 * @param mover The mover moving through space governed by this map.
	 * @param sx The x coordinate of the tile whose cost is being determined
	 * @param sy The y coordiante of the tile whose cost is being determined
	 * @param tx The target x value
	 * @param ty The target y value
	 * @return The cost of movement through the given tile
	 */
	public float getCost(Mover mover, int sx, int sy, int tx, int ty);
}
