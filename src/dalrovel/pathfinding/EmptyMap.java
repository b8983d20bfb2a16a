package dalrovel.pathfinding;

/**
 * A map of the given size where no tile is blocked and every move costs 1.
 */
public class EmptyMap implements TileBasedMap {

	private final int width;
	private final int height;

	public EmptyMap(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public boolean blocked(Mover mover, int x, int y) {
		return false;
	}

	@Override
	public float getCost(Mover mover, int sx, int sy, int tx, int ty) {
		return 1;
	}

	@Override
	public int getHeightInTiles() {
		return height;
	}

	@Override
	public int getWidthInTiles() {
		return width;
	}

}
