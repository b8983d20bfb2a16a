package dot.data.abilities.targetting.shapes;

import dot.data.abilities.targetting.AllowedTargets;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

/**
 * A width by height block placed beside the selected tile on the side away from the caster, in one
 * of eight directions, and pushed further out by distance - 1 tiles.
 */
public class RotatedSquareTargetShape extends TargetShape {
	private final int width;
	private final int height;
	private final int distance;

	public RotatedSquareTargetShape(int width, int height, int distance) {
		this.width = width;
		this.height = height;
		this.distance = distance;
	}

	@Override
	public void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, int padding) {
		// Reaches width + padding + distance from the caster on each side. For example, width 3,
		// height 2, padding 1 and distance 2 give offsets -6..6 by -5..5.
		int xLength = width + padding + distance;
		int yLength = height + padding + distance;
		byte[][] selectionMode = map.selectionMode;
		for (int x = - xLength; x <= xLength; x++) {
			int xCo = startPosition.x + x;
			for (int y = - yLength; y <= yLength; y++) {
				int yCo = startPosition.y + y;

				// Allow any tile INCLUDING the ones out of view to be deselected
				if (map.isInBounds(xCo, yCo)) {
					selectionMode[xCo][yCo] = 0;
				}
			}
		}
	}

	@Override
	public MapSize getContainingRect() {
		return new MapSize(width, height);
	}

	@Override
	public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, AllowedTargets allowedTargets) {
		// Illegal call can never be implemented for directional shapes since we need a
		// target tile
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectionTargets getTargetTiles(
			TileMap map,
			FieldOfView fov,
			MapPosition startPosition,
			MapPosition selectedTile,
			AllowedTargets allowedTargets
	) {
		ArrayList<MapPosition> targetPositions = calculateDirectionalArea(startPosition, selectedTile);

		SelectionTargets selectedTargets = getSelectionTargets(map, fov, allowedTargets, targetPositions);
		return selectedTargets;
	}

	/**
	 * Diagonal targets reuse the east or west placement, chosen by the sign of dx. dy only picks
	 * the branch, and the block stays vertically centred on the target row.
	 */
	private ArrayList<MapPosition> calculateDirectionalArea(MapPosition playerPosition, MapPosition targetTile) {
		ArrayList<MapPosition> positions = new ArrayList<>();
		int dx = targetTile.x - playerPosition.x;
		int dy = targetTile.y - playerPosition.y;

		double doubleSquareDimensionWidth = width;
		double doubleSquareDimensionHeight = height;
		// Half-size offsets for centring across the direction of travel. Math.round rounds halves
		// up, so width 3 gives 1, width 4 gives 2 and width 2 gives 1.
		long yOffset = Math.round((doubleSquareDimensionHeight - 1) / 2);
		long xOffset = Math.round((doubleSquareDimensionWidth - 1) / 2);

		// North and south swap the loop sizes: height tiles across and width tiles deep.
		if (dx == 0 && dy < 0) {
			// pick the square on top
			// The directional root of the square has the given width as its height
			int xLength = height;
			int yLength = width;
			MapPosition shapeCenterTile = targetTile.copy();
			// Moves the block distance - 1 tiles further north, so distance 1 keeps its near edge
			// on the selected tile.
			shapeCenterTile.y += -(distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					long xCo = shapeCenterTile.x - yOffset + x;
					// Rows run from the shifted centre y - width + 1 to the centre row, so the
					// block ends on the shifted target and extends away from the caster. For
					// example, target (5,2) with width 3 and distance 1 gives rows 0..2.
					int yCo = shapeCenterTile.y - yLength + y + 1;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx == 0 && dy > 0) {
			// pick the square on the bottom
			// The directional root of the square has the given width as its height
			int xLength = height;
			int yLength = width;
			MapPosition shapeCenterTile = targetTile.copy();
			shapeCenterTile.y += (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					long xCo = shapeCenterTile.x - yOffset + x;
					int yCo = shapeCenterTile.y + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx > 0 && dy == 0) {
			// pick the square on the right
			int xLength = width;
			int yLength = height;
			MapPosition shapeCenterTile = targetTile.copy();
			shapeCenterTile.x += (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					int xCo = shapeCenterTile.x + x;
					long yCo = shapeCenterTile.y - yOffset + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx < 0 && dy == 0) {
			// pick the square on the left
			int xLength = width;
			int yLength = height;
			MapPosition shapeCenterTile = targetTile.copy();
			shapeCenterTile.x += - (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					int xCo = shapeCenterTile.x + x - xLength + 1;
					long yCo = shapeCenterTile.y - yOffset + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx > 0 && dy < 0) {
			// pick the square on top right
			int xLength = width;
			int yLength = height;
			MapPosition shapeCenterTile = targetTile.copy();

			shapeCenterTile.x += (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					int xCo = shapeCenterTile.x + x;
					long yCo = shapeCenterTile.y - yOffset + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx < 0 && dy < 0) {
			// pick the square on top left
			int xLength = width;
			int yLength = height;
			MapPosition shapeCenterTile = targetTile.copy();

			shapeCenterTile.x += - (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					int xCo = shapeCenterTile.x + x - xLength + 1;
					long yCo = shapeCenterTile.y - yOffset + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx > 0 && dy > 0) {
			// pick the square on bottom right
			int xLength = width;
			int yLength = height;
			MapPosition shapeCenterTile = targetTile.copy();

			shapeCenterTile.x += (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					int xCo = shapeCenterTile.x + x;
					long yCo = shapeCenterTile.y - yOffset + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		} else if (dx < 0 && dy > 0) {
			// pick the square on bottom left
			int xLength = width;
			int yLength = height;
			MapPosition shapeCenterTile = targetTile.copy();

			shapeCenterTile.x += - (distance - 1);
			for (int x = 0; x < xLength; x++) {
				for (int y = 0; y < yLength; y++) {
					// from center tile minus the size in both axes (offset direction) and add the
					// magnitude
					int xCo = shapeCenterTile.x + x - xLength + 1;
					long yCo = shapeCenterTile.y - yOffset + y;
					positions.add(new MapPosition(xCo, yCo));
				}
			}
			return positions;
		}

		// Reached only when the selected tile is the caster's own tile, with dx and dy both 0,
		// giving no positions.
		return positions;
	}

	@Override
	public boolean isMultiTarget() {
		// A 1 by 1 block is single target; any larger block is multi target.
		return width * height > 1;
	}
}
