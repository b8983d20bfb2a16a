package dot.fieldofview;

import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Marks the tiles seen from a position by casting 360 rays. isVisible is a square grid centred on
 * the last position and offset by viewRadius.
 */
public class FieldOfView {
	public boolean[][] isVisible;
	public byte viewRadius;
	private MapPosition lastPosition;

	public FieldOfView(byte viewRadius) {
		this.viewRadius = viewRadius;
		int gridSize = 30;
		isVisible = new boolean[gridSize][gridSize];
	}

	private void clearVision() {
		for (int i = 0; i < isVisible.length; i++) {
			for (int j = 0; j < isVisible[i].length; j++) {
				isVisible[j][i] = false;
			}
		}
	}

	protected void doFov(ArrayList<MapPosition> newlySeenTiles, double x, double y, int player_x, int player_y,
			TileMap map, boolean explore) {
		// The grid spans offsets -viewRadius..viewRadius. A radius of 7 gives 15x15 with the
		// player at [7][7]. The size is always odd, so it never equals the initial 30 and the
		// first ray reallocates the grid.
		int minLength = viewRadius * 2 + 1;
		if (minLength < 1) {
			minLength = 1;
		}
		int arrayLength = isVisible.length;
		if (minLength != arrayLength) {
			isVisible = new boolean[minLength][minLength];
		}

		double ox = 0;
		double oy = 0;

		double maxOut = viewRadius + .5;

		for (byte i = 0; i <= viewRadius + 1; i++) {
			// truncate ox and oy toward zero; those are the offsets from the player we want to mark.
			int rounded_x = (int) ox;
			int rounded_y = (int) oy;

			int newX = rounded_x + player_x;
			int newY = rounded_y + player_y;

			// Checked before indexing so that rounded_x + viewRadius stays within 0..2*viewRadius.
			if (Math.abs(rounded_x) >= maxOut || Math.abs(rounded_y) >= maxOut) {
				break;
			}

			if (!map.isInBounds(newX, newY)) {
				break;
			}

			// Handle just seeing tiles.
			if (explore && !map.isExplored[newX][newY]) {
				map.isExplored[newX][newY] = true;
				newlySeenTiles.add(new MapPosition(newX, newY));
			}

			// Test if this tile is a wall. If so, break.
			if (map.wallDisplayType[newX][newY] > 0 || map.blocksVision[newX][newY]) {
				// also, with this blocking tile, set the corresponding element of isVisible to true.
				// Note that we add viewRadius to the offsets, to translate the region near the player into the array. This is needed because the player sits in the center, and we need to keep track of things near them, all the way out to the viewRadius.
				isVisible[rounded_x + viewRadius][rounded_y + viewRadius] = true;
				break;
			} else {
				// set the corresponding element of isVisible to true.
				isVisible[rounded_x + viewRadius][rounded_y + viewRadius] = true;
			}
			ox += x;
			oy += y;
		}
	}

	public boolean isVisible(double x, double y) {
		if (lastPosition == null) {
			return false;
		}
		// World position to grid index: with radius 7, the player at (10,10) and x = 12, the index
		// is 19 - 10 = 9, an offset of +2.
		int xR = (int)(x + viewRadius) - lastPosition.x;
		int yR = (int)(y + viewRadius) - lastPosition.y; 
		if (xR < 0 || yR < 0) {
			return false;
		}
		if (xR >= isVisible.length || yR >= isVisible[0].length) {
			return false;
		}
		return isVisible[xR][yR];
	}

	public ArrayList<MapPosition> update(MapPosition position, TileMap map, boolean explore) {
		clearVision();
		int player_x = position.x;
		int player_y = position.y;
		lastPosition = position;
		ArrayList<MapPosition> newlySeenTiles = new ArrayList<>();

		// Rays are one degree apart. newlySeenTiles only gains entries when explore is true.
		for (int i = 0; i < 360; i++) {
			double radians = Math.toRadians(i);
			double x = Math.cos(radians);
			double y = Math.sin(radians);
			doFov(newlySeenTiles, x, y, player_x, player_y, map, explore);
		}
		return newlySeenTiles;
	}

	/**
	 * The cast keeps only the low byte, so 200 becomes -56. doFov then sizes the grid 1x1 and each
	 * ray takes no steps.
	 */
	public void setViewRadius(int viewRadius) {
		this.viewRadius = (byte) viewRadius;
	}

}
