/*
 * Builds a band of three parallel lines that runs from the caster toward the chosen tile in one of
 * eight compass directions. The length is either the constructor value or, when a calculatedLength
 * expression is set, a value the CalculatorService computes from that base. getTargetTiles and
 * isMultiTarget both overwrite the shared lineLength field, and applyLine reads it, so the
 * recalculation has to happen before the lines are drawn. applyLine walks each of the three lines,
 * writes 1 into the active map's selectionMode and collects the tiles for getSelectionTargets.
 */
package dot.data.abilities.targetting.shapes;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.interaction.CalculatorService;
import dot.tilemap.TileMap;

import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Rotated3LineTargetShape extends TargetShape {
	/**
	 * Fixed at 1; clearSelectionArea adds padding to it to get the half-size of the square it
	 * zeroes.
	 */
	public final int width = 1;
	public final int height = 1;
	private final boolean shouldStopAtFirstTarget;
	/**
	 * Optional expression; when null, lineLength keeps the constructor value.
	 */
	private final String calculatedLength;
	/**
	 * Never changes, so every recalculation starts from the same input.
	 */
	private final int baseLineLength;
	/**
	 * Mutable: holds the latest calculated length, which applyLine and getContainingRect read.
	 */
	private int lineLength;

	public Rotated3LineTargetShape(int lineLength, String calculatedLength, boolean shouldStopAtFirstTarget) {
		this.lineLength = lineLength;
		this.baseLineLength = lineLength;
		this.calculatedLength = calculatedLength;
		this.shouldStopAtFirstTarget = shouldStopAtFirstTarget;
	}

	@Override
	public void clearSelectionArea(TileMap map, FieldOfView fov, MapPosition startPosition, int padding) {
		// Unlike the one-line shape, the half-size here is 1 + padding and does not grow with
		// lineLength. For example, padding 2 clears x and y from -3 to 3 around the start, and any
		// tile a longer line marked beyond that keeps its value.
		int xLength = width + padding;
		int yLength = height + padding;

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
		// Reports whatever lineLength the last recalculation left, or the constructor value if
		// none has run.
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
		// Without a selected tile there is no direction, so an empty selection is returned before
		// any recalculation or marking.
		if (selectedTile == null) {
			return new SelectionTargets();
		}
		Direction direction = Direction.calculate(
				startPosition.x, startPosition.y,
				selectedTile.x, selectedTile.y
		);

		ArrayList<MapPosition> highlightedPositions = new ArrayList<>();

		// Call before application, in case dynamic size is needed
		if (calculatedLength != null) {
			CalculatorService calculatorService = GameContextService.serviceLocator.calculatorService;
			// The result is stored in lineLength; each calculation starts again from the
			// constructor value, so an earlier result never becomes the next one's base.
			lineLength = (int) calculatorService.calculate(calculatedLength, baseLineLength, null);
		}

		applyDirection(direction, startPosition, (byte) 1, true, highlightedPositions);
		return getSelectionTargets(map, fov, allowedTargets, highlightedPositions);
	}

	/**
	 * Each handler starts three lines on tiles next to the start and steps all three the same way,
	 * so the start tile is never included.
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

	/**
	 * For South the three starts are the row just below the start, at (x-1,y+1), (x,y+1) and
	 * (x+1,y+1), and each runs south, giving a band three tiles wide.
	 */
	private void applySouth(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo + 1, value, Direction.South, markTargets, targets);
		applyLine(xCo, yCo + 1, value, Direction.South, markTargets, targets);
		applyLine(xCo + 1, yCo + 1, value, Direction.South, markTargets, targets);
	}

	/**
	 * Diagonal bands start on the three neighbours around that corner, with the middle one on the
	 * diagonal; from (5,5), SouthWest starts at (4,5), (4,6) and (5,6).
	 */
	private void applySouthWest(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo, value, Direction.SouthWest, markTargets, targets);
		applyLine(xCo - 1, yCo + 1, value, Direction.SouthWest, markTargets, targets);
		applyLine(xCo, yCo + 1, value, Direction.SouthWest, markTargets, targets);
	}

	private void applySouthEast(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo + 1, yCo, value, Direction.SouthEast, markTargets, targets);
		applyLine(xCo + 1, yCo + 1, value, Direction.SouthEast, markTargets, targets);
		applyLine(xCo, yCo + 1, value, Direction.SouthEast, markTargets, targets);
	}

	private void applyWest(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo - 1, value, Direction.West, markTargets, targets);
		applyLine(xCo - 1, yCo, value, Direction.West, markTargets, targets);
		applyLine(xCo - 1, yCo + 1, value, Direction.West, markTargets, targets);
	}

	private void applyEast(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo + 1, yCo - 1, value, Direction.East, markTargets, targets);
		applyLine(xCo + 1, yCo, value, Direction.East, markTargets, targets);
		applyLine(xCo + 1, yCo + 1, value, Direction.East, markTargets, targets);
	}

	private void applyNorthWest(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo, yCo - 1, value, Direction.NorthWest, markTargets, targets);
		applyLine(xCo - 1, yCo - 1, value, Direction.NorthWest, markTargets, targets);
		applyLine(xCo - 1, yCo, value, Direction.NorthWest, markTargets, targets);
	}

	private void applyNorthEast(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo, yCo - 1, value, Direction.NorthEast, markTargets, targets);
		applyLine(xCo + 1, yCo - 1, value, Direction.NorthEast, markTargets, targets);
		applyLine(xCo + 1, yCo, value, Direction.NorthEast, markTargets, targets);
	}

	private void applyNorth(MapPosition centerPosition, byte value, boolean markTargets, ArrayList<MapPosition> targets) {
		int xCo = centerPosition.x;
		int yCo = centerPosition.y;
		applyLine(xCo - 1, yCo - 1, value, Direction.North, markTargets, targets);
		applyLine(xCo, yCo - 1, value, Direction.North, markTargets, targets);
		applyLine(xCo + 1, yCo - 1, value, Direction.North, markTargets, targets);
	}

	/**
	 * The three lines are walked one after another and independently, so a wall or occupant that
	 * ends one line does not shorten the other two.
	 */
	private void applyLine(int xCo, int yCo, byte value, Direction direction, boolean markTargets, ArrayList<MapPosition> targets) {
		TileMap map = GameContextService.serviceLocator.activeMap;
		// The length is read from lineLength when the loop starts, so it reflects any
		// recalculation done in getTargetTiles.
		for (int count = 0, length = lineLength; count < length; count++) {
			// A blocked or unexplored tile ends this line before it is marked.
			if (map.isBlockedOrNotExplored(xCo, yCo)) {
				return;
			}
			map.selectionMode[xCo][yCo] = value;

			if (markTargets) {
				targets.add(new MapPosition(xCo, yCo));
			}
			// The occupied tile is included, then only this line ends when shouldStopAtFirstTarget
			// is set.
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
		// Recomputes lineLength the same way as getTargetTiles, so calling this also changes what
		// getContainingRect and later line walks see.
		if (this.calculatedLength != null) {
			CalculatorService calculatorService = GameContextService.serviceLocator.calculatorService;
			this.lineLength = (int) calculatorService.calculate(calculatedLength, baseLineLength, null);
		}

		// With three lines, even lineLength 1 can select up to three tiles, so any positive length
		// counts; shouldStopAtFirstTarget is not consulted here, unlike in the one-line shape.
		return lineLength > 0;
	}
}
