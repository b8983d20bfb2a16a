/*
 * Lets the player aim a straight line out from their own tile toward the hovered tile, writing
 * values into the active map's selectionMode grid and collecting entities found on valid target
 * tiles. hoverTile erases the previous line, takes the direction from the player to the hovered
 * tile and draws the new line. clickTile then reports the entities gathered by that last draw.
 * clearSelection redraws the stored direction with value 0, so it relies on selectionDirection
 * still holding the last drawn direction. The targets list is shared state between drawing and
 * clicking.
 */
package dot.gui.tileselection.targetmodes;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.gui.tileselection.TargetSelectionResult;
import dot.tilemap.TileMap;

import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class OneLineTargetMode extends TargetMode {

	private final GameContextService service;
	
	/*
	 * How far the line should go, and whether it stops at the first target (true)
	 * or shoots through all targets along that line (false).
	 */
	private final int length;
	private final boolean shouldStopAtFirstTarget;
	
	/**
	 * Stays null until the first non-null hover, and clickTile treats null as no selection;
	 * clearSelection does not reset it.
	 */
	private Direction selectionDirection = null;
	/**
	 * Entities collected while the line is drawn with markTargets set; emptied at the start of
	 * each clearSelection and read by clickTile.
	 */
	private ArrayList<Entity> targets;
	
	public OneLineTargetMode(GameContextService service, int length, boolean shouldStopAtFirstTarget) {
		super();
		this.service = service;
		this.length = length;
		this.targets = new ArrayList<>();
		this.shouldStopAtFirstTarget = shouldStopAtFirstTarget;
	}
	
	@Override
	public void hoverTile(MapPosition tile) {
		// A null tile leaves the current line and targets as they are.
		if (tile == null) {
			return;
		}
		
		// Must run before the direction changes, because clearing walks the line along the old
		// selectionDirection.
		clearSelection();
		selectionDirection = getDirection(tile);
		applyDirection(selectionDirection, (byte) 5, true);
	}
	
	@Override
	public TargetSelectionResult clickTile(MapPosition tile) {
		TargetSelectionResult result = new TargetSelectionResult();
		
		SelectionTargets targetSelection = new SelectionTargets();
		result.targets = targetSelection;
		
		// Only true before any non-null hover.
		if (this.selectionDirection == null) {
			result.validSelection = false;
			return result;
		}
		result.validSelection = true;
		
		// Each entity is added with its position at the time of the click.
		for (Entity target : targets) {
			targetSelection.add(target, target.getMapPosition());
		}
		
		return result;
	}
	
	@Override
	public void clearSelection() {
		// Nothing has been drawn yet, so there is nothing to erase.
		if (selectionDirection == null) {
			return;
		}
		
		targets.clear();
		// Clearing uses the same stopping rules as drawing, so it covers the same tiles as long as
		// the player, map and field of view have not changed.
		applyDirection(selectionDirection, (byte) 0, false);
	}
	
	/**
	 * Dispatches to the helper for one of eight directions; any other direction draws nothing.
	 */
	private void applyDirection(Direction direction, byte value, boolean markTargets) {
		
		if (direction == Direction.NorthWest) {
			applyNorthWest(value, markTargets);
		}
		else if (direction == Direction.North) {
			applyNorth(value, markTargets);
		}
		else if (direction == Direction.NorthEast) {
			applyNorthEast(value, markTargets);
		}
		else if (direction == Direction.East) {
			applyEast(value, markTargets);
		}
		else if (direction == Direction.SouthEast) {
			applySouthEast(value, markTargets);
		}
		else if (direction == Direction.South) {
			applySouth(value, markTargets);
		}
		else if (direction == Direction.SouthWest) {
			applySouthWest(value, markTargets);
		}
		else if (direction == Direction.West) {
			applyWest(value, markTargets);
		}
		
	}
	
	/**
	 * Each helper starts one step from the player in its direction, so the player's own tile is
	 * never written.
	 */
	private void applySouth(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo, yCo + 1, value, Direction.South, markTargets);
	}

	private void applySouthWest(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo - 1, yCo + 1, value, Direction.SouthWest, markTargets);
	}

	private void applySouthEast(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo + 1, yCo + 1, value, Direction.SouthEast, markTargets);
	}

	private void applyWest(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo - 1, yCo, value, Direction.West, markTargets);
	}

	private void applyEast(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo + 1, yCo, value, Direction.East, markTargets);
	}

	private void applyNorthWest(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo - 1, yCo - 1, value, Direction.NorthWest, markTargets);
	}

	private void applyNorthEast(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo + 1, yCo - 1, value, Direction.NorthEast, markTargets);
	}

	private void applyNorth(final byte value, boolean markTargets) {
		TileMap map = service.activeMap;
		MapPosition playerPosition = service.player.getMapPosition();
		int xCo = playerPosition.x;
		int yCo = playerPosition.y;
		applyLine(xCo, yCo - 1, value, Direction.North, markTargets);
	}
	
	/**
	 * Walks at most length tiles from the start tile, stepping by the direction's offsets. With
	 * length 3 and an open path, three tiles are written; if the second tile is blocked or
	 * unexplored, only the first one is.
	 */
	private void applyLine(int xCo, int yCo, final byte value, final Direction direction, boolean markTargets) {
		
		TileMap map = service.activeMap;
		FieldOfView fov = service.playerFov;
		
		AllowedTargets allowedTargets = new AllowedTargets();
		allowedTargets.standardAllowances();
		
		for (int count = 0; count < length; count++) {
			
			// Stops before writing, so the blocked or unexplored tile and everything past it stay
			// untouched.
			if (map.isBlockedOrNotExplored(xCo, yCo)) {
				return;
			}
			
			// Written before the validity check, so every tile reached gets the value even when it
			// holds no target.
			map.selectionMode[xCo][yCo] = value;
			Entity occupied = map.occupied[xCo][yCo];
			boolean isValid = TargetModeUtil.isValidTile(map, fov, xCo, yCo, allowedTargets);
			if (isValid) {
				if (markTargets) {
					// Valid target tiles are overwritten with 8 so they differ from the rest of
					// the line.
					map.selectionMode[xCo][yCo] = 8;
					// Avoids listing an entity twice if the same list is filled again without a
					// clear.
					if (!targets.contains(occupied)) {
						targets.add(occupied);
					}
				}
				// Applies when clearing as well, so the erase stops at the same tile the draw
				// stopped at.
				if (shouldStopAtFirstTarget){
					return;
				}
			}
			
			xCo += direction.xOffset;
			yCo += direction.yOffset;
		}
		
	}

	private Direction getDirection(MapPosition tile) {
		
		MapPosition player = service.player.getMapPosition();
		return player.directionTo(tile);
	}

	/**
	 * Keyboard input is ignored and the selection is never confirmed from here.
	 */
	@Override
	public boolean processDirectionAndConfirmSelection(int keyCode) {
		// Do nothing
		return false;
	}
}
