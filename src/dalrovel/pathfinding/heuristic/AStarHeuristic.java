package dalrovel.pathfinding.heuristic;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

/**
 * Implementations supply the h term that A* adds to the cost so far when ordering open tiles. If
 * it returns more than the real remaining cost, the path found may not be the shortest.
 */
public interface AStarHeuristic {

    /**
     * Get the additional heuristic cost of the given tile. This controls the
     * order in which tiles are searched while attempting to find a path to the
     * goal. A traditional implementation of this method would look something
     * like this:
     * <p>
     * <code>
     * return (float) Math.sqrt(((tx-x)*(tx-x))+((ty-y)*(ty-y)));
     * </code>
     * <p>
     * This would return the real distance between the current location and the
     * target - giving a straight line cost estimate. Changing this method can
     * produce some interesting results especially if you want the search to
     * prefer one direction over another
     *
     * @param map   The map on which the unit is moving
     * @param mover The entity that is being moved around the map
     * @param x     The x coordinate of the tile being evaluated
     * @param y     The y coordinate of the tile being evaluated
     * @param tx    The x coordinate of the target location
     * @param ty    The y coordinate of the target location
     * @return The additional heuristic cost of the given tile
     */
    float getCost(TileBasedMap map, Mover mover, int x, int y, int tx, int ty);
}
