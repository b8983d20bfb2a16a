/*
 * Base type for keyed wall-front translations; subclasses give a display type for a map cell and a
 * wall id.
 */
package dot.data.walls;

import dot.tilemap.TileMap;

public abstract class WallFrontTranslation {

	public static final byte None = 0;
	public static final byte TopOnly = 1;

	public WallFrontTranslation(String key) {
		this.key = key;
	}

	public String key;

	public abstract byte getWallDisplayType(TileMap tileMap, int x, int y);

	public abstract byte getWallId(String gems);
}
