package dalrovel.pathfinding;

/**
 * An interface describing the implementation of an algorithm
 * that determine a path across a given tile map for a mover
 * moving between two points.
 * 
 */
public interface PathFinder {

	/**
	 * Find a path from the starting location provided (sx,sy) to the target
	 * location (tx,ty) avoiding blockages and attempting to honour costs
	 * provided by the tile map.
	 * 
	 * @param mover The entity that will be moving along the path. This provides
	 *        a slight abstraction for how paths can be found so we don't need
	 *        to assume that everything is going to be doing the same thing. An
	 *        entities context (i.e. the map its on) is provided by the mover
	 *        instance itself.
	 * @param sx The x coordinate of the start location
	 * @param sy The y coordinate of the start location
	 * @param tx The x coordinate of the target location
	 * @param ty The y coordinate of the target location
	 * @return The path found from start to end (including both locations) or null if
	 *         no path can be found
	 */
	public Path findPath(Mover mover, int sx, int sy, int tx, int ty);

}
