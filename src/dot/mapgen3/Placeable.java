package dot.mapgen3;

/**
 * Anything that map generation can place on a map: a feature, a feature pattern or a monster. It
 * covers width x height tiles from its top-left corner.
 */
public abstract class Placeable {

	public int width;
	public int height;
	public String key;

	public Placeable(int width, int height, String key) {
		this.width = width;
		this.height = height;
		this.key = key;
	}

	/**
	 * Returns the left-right mirrored version. Placeables without a mirrored form return
	 * themselves.
	 */
	public Placeable mirrorHorizontally() {
		return this;
	}

	@Override
	public String toString() {
		return this.key;
	}
}
