package dot.render.lighting;

import dot.tilemap.TileMap;

public class SurfaceMap {

	public static final byte FLOOR = 0;
	public static final byte WALL_FRONT = 1;
	public static final byte WALL_TOP = 2;
	public static final byte SPRITE = 3;
	public static final byte EMISSIVE = 4;

	public int originTileX, originTileY;
	public int width, height;

	private byte[] material = new byte[0];
	private int[] owner = new int[0];
	private byte[] enclosure = new byte[0];

	/**
	 * build the surface map for the view rectangle. a wall at the cell's map row r+1
	 * or r makes it a wall front, a wall at r+2 makes it a wall top, and anything else
	 * is floor. for floors we also count walls in the 3x3 neighbourhood as a crude
	 * enclosure measure.
	 */
	public void build(TileMap map, int originTileX, int originTileY, int width, int height) {
		this.originTileX = originTileX;
		this.originTileY = originTileY;
		this.width = width;
		this.height = height;

		int size = width * height;
		// Arrays are reallocated only when the cell count changes. Otherwise the previous frame's
		// arrays are reused.
		if (material.length != size) {
			material = new byte[size];
			owner = new int[size];
			enclosure = new byte[size];
		}

		for (int cy = 0; cy < height; cy++) {
			int row = cy * width;
			int mapY = originTileY + cy;
			for (int cx = 0; cx < width; cx++) {
				int cell = row + cx;
				int mapX = originTileX + cx;
				// The order matters. A wall at r+1 wins over one at r, so a cell with both is
				// owned by r+1. A wall top is chosen only when neither r+1 nor r is a wall.
				if (isWall(map, mapX, mapY + 1)) {
					material[cell] = WALL_FRONT;
					// owner holds the map row of the wall the cell belongs to, or the cell's own
					// row for floor.
					owner[cell] = mapY + 1;
				} else if (isWall(map, mapX, mapY)) {
					material[cell] = WALL_FRONT;
					owner[cell] = mapY;
				} else if (isWall(map, mapX, mapY + 2)) {
					material[cell] = WALL_TOP;
					owner[cell] = mapY + 2;
				} else {
					material[cell] = FLOOR;
					owner[cell] = mapY;
					// At most 8 neighbours can be walls, so the count fits in a byte.
					enclosure[cell] = (byte) countWalls(map, mapX, mapY);
				}
			}
		}
	}

	public byte materialAt(int cx, int cy) {
		// Coordinates outside the view read the nearest edge cell. This needs width and height of
		// at least 1.
		return material[clampY(cy) * width + clampX(cx)];
	}

	public int ownerAt(int cx, int cy) {
		return owner[clampY(cy) * width + clampX(cx)];
	}

	public int enclosureAt(int cx, int cy) {
		return enclosure[clampY(cy) * width + clampX(cx)];
	}

	private int clampX(int cx) {
		if (cx < 0) return 0;
		if (cx >= width) return width - 1;
		return cx;
	}

	private int clampY(int cy) {
		if (cy < 0) return 0;
		if (cy >= height) return height - 1;
		return cy;
	}

	private static int countWalls(TileMap map, int x, int y) {
		int count = 0;
		for (int oy = -1; oy <= 1; oy++) {
			for (int ox = -1; ox <= 1; ox++) {
				if (ox == 0 && oy == 0) continue;
				if (isWall(map, x + ox, y + oy)) count++;
			}
		}
		return count;
	}

	/** out-of-bounds tiles count as walls, as does any tile with a wall display type or that blocks vision. */
	public static boolean isWall(TileMap map, int x, int y) {
		// The bounds check must come first, since the arrays are indexed directly. Treating
		// off-map tiles as walls makes the map border enclose.
		if (!map.isInBounds(x, y)) return true;
		return map.wallDisplayType[x][y] > 0 || map.blocksVision[x][y];
	}
}
