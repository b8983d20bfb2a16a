package dalrovel.pathfinding.heuristic;

import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.TileBasedMap;

/**
 * Estimates the remaining cost as the Manhattan distance to the target: the horizontal plus the
 * vertical tile difference.
 */
public class ManhattanHeuristic implements AStarHeuristic {

    @Override
    public float getCost(TileBasedMap map, Mover mover, int x, int y, int tx, int ty) {
        return Math.abs(x - tx) + Math.abs(y - ty);
    }
}
