/*
 * Predicate over grid coordinates: true means the tile at x, y is blocked.
 */
package dot.pathfinding.updated;

public interface TileValidator
{
	boolean isBlocked(int x, int y);
}
