/*
 * Builds a one-tile-wide line of target tiles that runs from the caster toward the chosen tile, in
 * one of eight compass directions. getTargetTiles turns the start and selected tiles into a
 * Direction, applyDirection picks the first tile next to the start, and applyLine walks up to
 * lineLength tiles. Each tile it reaches gets 1 in the active map's selectionMode and is collected
 * for getSelectionTargets to filter. clearSelectionArea later zeroes a square around the start
 * whose size grows with lineLength.
 */
package dot.data.abilities.targetting.shapes;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.tilemap.TileMap;

import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Rotated1LineTargetShape extends TargetShape {
	/**
	 * Fixed at 1; clearSelectionArea adds it to lineLength, so the cleared square reaches one tile
	 * past lineLength on each side of the start.
	 */
	public final int width = 1;
	public final int height = 1;
	/**
	 * When true, a line ends on the first occupied tile it reaches, and isMultiTarget reports
	 * false.
	 */
	private final boolean shouldStopAtFirstTarget;
	private final int lineLength;

	public Rotated1LineTargetShape(int lineLength, boolean shouldStopAtFirstTarget) {
		this.lineLength = lineLength;
		this.shouldStopAtFirstTarget = shouldStopAtFirstTarget;
	}

	@Override
	public void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, int padding) {
		// The padding argument is not used here; the half-size is lineLength + 1, so lineLength 3
		// clears x and y from -4 to 4, a 9 by 9 block. Only out-of-bounds tiles are skipped.
		int xLength = width + lineLength;
		int yLength = height + lineLength;

		for (int x = - xLength; x <= xLength; x++) {
			for (int y = - yLength; y <= yLength; y++) {
				int xCo = startPosition.x + x;
				int yCo = startPosition.y + y;

				if (map.isInBounds(xCo, yCo)) {
					map.selectionMode[xCo][yCo] = 0;
				}
			}
		}
	}

	@Override
	public MapSize getContainingRect() {
		return new MapSize(lineLength, lineLength);
	}

	@Override
	public SelectionTargets highlightSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, AllowedTargets allowedTargets) {
		// Illegal call can never be implemented for line shapes since we need a
		// target tile
		throw new UnsupportedOperationException();
	}

	@Override
	public SelectionTargets getTargetTiles(TileMap map, FieldOfView fov, MapPosition startPosition, MapPosition selectedTile, AllowedTargets allowedTargets) {
		// Without a selected tile there is no direction, so an empty selection is returned and
		// selectionMode is left untouched.
		if (selectedTile == null) {
			return new SelectionTargets();
		}
		// Only the eight compass values compared in applyDirection draw anything; any other result
		// leaves the list empty.
		Direction direction = Direction.calculate(
				startPosition.x, startPosition.y,
				selectedTile.x, selectedTile.y
		);

		ArrayList<MapPosition> highlightedPositions = new ArrayList<>();
		// Value 1 is written into selectionMode for each reached tile; markTargets true also
		// records each one for getSelectionTargets.
		applyDirection(direction, startPosition, (byte) 1, true, highlightedPositions);
		return getSelectionTargets(map, fov, allowedTargets, highlightedPositions);
	}

	/**
	 * Each branch starts the line on the neighbouring tile in that direction, so the start tile
	 * itself is never part of the line.
	 */
	private void applyDirection(Direction direction, MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		if (direction == Direction.NorthWest) {
			applyNorthWest(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.North) {
			applyNorth(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.NorthEast) {
			applyNorthEast(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.East) {
			applyEast(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.SouthEast) {
			applySouthEast(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.South) {
			applySouth(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.SouthWest) {
			applySouthWest(centerPosition, value, markTargets, targets);
			return;
		} else if (direction == Direction.West) {
			applyWest(centerPosition, value, markTargets, targets);
			return;
		}
	}

	private void applySouth(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo, yCo + 1, value, Direction.South, markTargets, targets);
	}

	private void applySouthWest(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo + 1, value, Direction.SouthWest, markTargets, targets);
	}

	private void applySouthEast(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo + 1, yCo + 1, value, Direction.SouthEast, markTargets, targets);
	}

	private void applyWest(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo, value, Direction.West, markTargets, targets);
	}

	private void applyEast(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo + 1, yCo, value, Direction.East, markTargets, targets);
	}

	private void applyNorthWest(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo - 1, value, Direction.NorthWest, markTargets, targets);
	}

	private void applyNorthEast(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo + 1, yCo - 1, value, Direction.NorthEast, markTargets, targets);
	}

	private void applyNorth(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo, yCo - 1, value, Direction.North, markTargets, targets);
	}

	private void applyLine(int xCo, int yCo, byte value, Direction direction, boolean markTargets, ArrayList<MapPosition> targets) {
		// Marks tiles in the active map from the service locator, not in the map passed to
		// getTargetTiles.
		TileMap map = GameContextService.serviceLocator.activeMap;
		for (int count = 0, length = lineLength; count < length; count++) {
			// A blocked or unexplored tile ends the line before it is marked, so it is never
			// selected. For example, lineLength 4 going East from (5,5) with a wall at (8,5) marks
			// only (6,5) and (7,5).
			if (map.isBlockedOrNotExplored(xCo, yCo)) {
				return;
			}
			map.selectionMode[xCo][yCo] = value;

			if (markTargets) {
				targets.add(new MapPosition(xCo, yCo));
			}
			// An occupied tile is marked and added first, and only then ends the line when
			// shouldStopAtFirstTarget is set, so the first entity reached is included.
			Entity occupied = map.occupied[xCo][yCo];
			if (occupied != null && shouldStopAtFirstTarget) {
				return;
			}

			xCo += direction.xOffset;
			yCo += direction.yOffset;
		}
	}

	@Override
	public boolean isMultiTarget() {
		// A line that stops at its first occupant can hit only one entity, because every earlier
		// tile was empty; otherwise more than one tile is possible only when lineLength exceeds 1.
		if (shouldStopAtFirstTarget) {
			return false;
		}

		return lineLength > 1;
	}
}
