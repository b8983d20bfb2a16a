package dot.tilemap;

/**
 * A map whose tiles can be tested for walking.
 */
public interface WalkableMap {

	int getWidth();

	int getHeight();

	boolean isWalkable(int x, int y);
}
