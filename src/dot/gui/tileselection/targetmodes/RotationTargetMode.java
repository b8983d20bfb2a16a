/*
 * Lets the player pick one tile in a size-1 cross or square area around them and previews the
 * ability's target shape aimed from the player at that tile. The constructor records the player's
 * position once, builds the list of candidate tiles sorted clockwise, and preselects the closest
 * one. Every selection runs clearSelection, then sets selectedTarget, then highlightTargets.
 * highlightTargets paints the candidates and then the shape's tiles and stores the shape result in
 * selectedTargets, which clickTile and getCurrentSelection return. Keys either cycle through the
 * candidates or move freely, both through TargetModeUtil.
 */
package dot.gui.tileselection.targetmodes;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.RotationTargeting;
import dot.data.abilities.targetting.shapes.CrossTargetShape;
import dot.data.abilities.targetting.shapes.SquareTargetShape;
import dot.data.abilities.targetting.shapes.TargetShape;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.gui.tileselection.TargetSelectionResult;
import dot.gui.tileselection.targetmodes.support.SupportsFreeformSelection;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class RotationTargetMode extends TargetMode implements SupportsFreeformSelection {
	
	private final GameContextService service;
	private final RotationTargeting rotationTileTargeting;
	/**
	 * Captured at construction; every area and shape calculation uses it, while hoverTile uses the
	 * player's current position.
	 */
	private final MapPosition startPosition;
	
	private SelectionTarget selectedTarget; // The target the user has "clicked on" (or otherwise indicated he hopes to act upon).

	/**
	 * Computed once in initialLoad; getValidTargets hands out this same list.
	 */
	private ArrayList<SelectionTarget> validTargets;
	/**
	 * Set only when highlightTargets runs with a selected target; clearSelection leaves it holding
	 * the last result.
	 */
	private SelectionTargets selectedTargets;
	
	public RotationTargetMode(GameContextService service, RotationTargeting rotationTileTargeting) {
		super();
		
		this.service = service;
		startPosition = service.player.getMapPosition();
		this.rotationTileTargeting = rotationTileTargeting;
		
		// initialLoad must run first because selectFirstTarget reads validTargets.
		initialLoad();
		selectFirstTarget();
	}
	
	private void initialLoad() {

		TargetShape selectionAreaShape = null;
		if (rotationTileTargeting.fourDirectionOnly) {
			selectionAreaShape = new CrossTargetShape(1, 1, false, null);
		}
		else {
			selectionAreaShape = new SquareTargetShape(1, 1, null);
		}
		AllowedTargets allowedTargets = new AllowedTargets();
		allowedTargets.standardAllowances();
		// The player's own tile is excluded from the candidates.
		allowedTargets.allowPlayer = false;
		
		SelectionTargets possibleTargets = selectionAreaShape.highlightSelectionArea(service.activeMap, service.playerFov, startPosition, allowedTargets);
		validTargets = possibleTargets.targets;
		// The clockwise order is the order used when cycling targets from the keyboard.
		MapUtil.sortTargetsClockwise(validTargets, startPosition);
	}
	
	private void highlightTargets() {
		
		TileMap map = service.activeMap;
		FieldOfView fov = service.playerFov;
		
		byte[][] selectionMode = map.selectionMode;
		
		// Every candidate is painted first, so shape tiles painted afterwards overwrite any
		// candidate they overlap.
		for (SelectionTarget target : validTargets) {
			MapPosition position = target.position;
			selectionMode[position.x][position.y] = 5;
		}
		
		if (selectedTarget != null) {
			
			// Highlight to see who would be hit at the selected target.
			TargetShape targetShape = rotationTileTargeting.targetShape;
			AllowedTargets allowedTargets = rotationTileTargeting.allowedTargets;
			// The shape is computed from startPosition toward the selected tile.
			SelectionTargets targets = targetShape.getTargetTiles(map, fov, startPosition, selectedTarget.position, allowedTargets);
			selectedTargets = targets;

			// Tiles holding an entity are marked differently from empty tiles in the area
			for (SelectionTarget target : targets.targets) {
				MapPosition position = target.position;
				if (target.entity != null) {
					selectionMode[position.x][position.y] = 8;
				}
				else {
					selectionMode[position.x][position.y] = 1;
				}
			}
		}
	}
	
	@Override
	public void hoverTile(MapPosition tile) {
		
		Entity player = service.player;
		
		if (tile == null) {
			return;
		}
		clearSelection();
		
		MapPosition playerPosition = player.getMapPosition();
		// A far hovered tile is reduced to the single adjacent step in its direction, limited to
		// four directions when fourDirectionOnly is set.
		Direction direction = getDirection(playerPosition, tile);

		MapPosition selectedTile = playerPosition.shift(direction.xOffset, direction.yOffset);
		// A tile that is not a candidate still becomes the selection, wrapped with no entity.
		selectTarget(selectedTile);
	}
	
	private Direction getDirection(MapPosition centerPosition, MapPosition tile) {
		
		if (rotationTileTargeting.fourDirectionOnly) {
			return Direction.calculate4Directional(centerPosition.x, centerPosition.y, tile.x, tile.y);
		}
		else {
			return Direction.calculate(centerPosition.x, centerPosition.y, tile.x, tile.y);
		}
	}
	
	@Override
	public TargetSelectionResult clickTile(MapPosition tile) {
		TargetSelectionResult result = new TargetSelectionResult();
		
		if (tile == null) {
			result.validSelection = false;
			return result;
		}
		// Re-running the hover makes the result match the clicked tile rather than the last
		// hovered one.
		hoverTile(tile);
		
		if (selectedTarget == null) {
			result.validSelection = false;
			return result;
		}
		result.validSelection = true;
		
		result.targets = selectedTargets;
		// Stored on the same object kept in selectedTargets, so later reads of it see this origin
		// too.
		result.targets.originPosition = selectedTarget.getPosition();
		
		return result;
	}
	
	@Override
	public void clearSelection() {

		TileMap map = service.activeMap;
		FieldOfView fov = service.playerFov;

		TargetShape targetShape = rotationTileTargeting.targetShape;
		MapSize targetAreaShape = targetShape.getContainingRect();
		// The larger side of the shape's bounding rectangle sets how far around startPosition gets
		// cleared; a 3 by 5 shape gives padding 5.
		int padding = Math.max(targetAreaShape.width, targetAreaShape.height);
		targetShape.clearSelectionArea(map, fov, startPosition, padding);
		
		selectedTarget = null;
	}
	
	@Override
	public TargetSelectionResult getCurrentSelection() {
		TargetSelectionResult result = new TargetSelectionResult();

		// Reports whatever the last highlight computed.
		result.validSelection = true;
		result.targets = selectedTargets;
		return result;
	}
	
	@Override
	public boolean processDirectionAndConfirmSelection(int keyCode) {
		
		// Cycling is tried first; only keys it does not handle fall through to free movement. Both
		// paths return false.
		boolean success = TargetModeUtil.keyboardCycleTargets(this, keyCode);
		if (success) {
			return false;
		}
		
		TargetModeUtil.keyboardFreeMovement(this, keyCode);
		return false;
	}

	@Override
	public void selectFirstTarget() {

		Entity player = service.player;
		
		// Passes a copy so validTargets keeps its clockwise order whatever the helper does with
		// the list.
		ArrayList<SelectionTarget> copyList = new ArrayList<>(validTargets);
		SelectionTarget first = MapUtil.getClosestBiasNorth(copyList, player.getMapPosition());
		// With no candidates nothing is selected or highlighted.
		if (first == null) {
			return;
		}
		
		selectTarget(first.position);
	}
	
	@Override
	public void selectTarget(SelectionTarget target) {

		clearSelection();
		
		selectedTarget = target;
		
		highlightTargets();
	}
	
	@Override
	public void selectTarget(MapPosition mapPosition) {
		
		clearSelection();
		
		if (mapPosition != null) {
			// Matching by position reuses the candidate, which carries the entity on that tile.
			for (SelectionTarget compare : validTargets) {
				if (compare.position.isEqualTo(mapPosition)) {
					selectedTarget = compare;
					break;
				}
			}
			// clearSelection has just set it to null, so this holds only when no candidate
			// matched.
			if (selectedTarget == null) {
				selectedTarget = new SelectionTarget(null, mapPosition);
			}
		}
		
		// With a null position only the candidates are painted.
		highlightTargets();
	}

	@Override
	public SelectionTarget getSelectedTarget() {
		return selectedTarget;
	}

	@Override
	public ArrayList<SelectionTarget> getValidTargets() {
		return validTargets;
	}
	
	@Override
	public MapPosition getFreeformPosition() {
		// Free movement starts from the player's current tile.
		return service.player.getMapPosition();
	}
}
