/*
 * Lets the player choose a lunge target inside the selection area, keeping only tiles that have a
 * landing tile one step further along the direction from the start position, or one step back for
 * a rear lunge. Construction filters these candidates, sorts them clockwise and selects the one
 * nearest the player with a north bias. Highlighting redraws the selection area, marks the target
 * area and writes 6 on the landing tile. The landing tile is returned as jumpTile. When
 * targetAdjacent is set, clicks also collect allowed entities around the landing tile.
 */
package dot.gui.tileselection.targetmodes;

import dot.GameContextService;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.abilities.targetting.LungeTargeting;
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

/**
 * Lunge mode: a target is only selectable when there is a tile to land on next to it.
 * Choose between a normal lunge and a rear lunge.
 * For a rear lunge the landing tile is found in the reverse direction.
 */
public class LungeTargetMode2 extends TargetMode implements SupportsFreeformSelection {

    private final GameContextService service;
    /**
     * Player position read once at construction. Directions to targets and all clears are measured
     * from it.
     */
    private final MapPosition startPosition;
    private final LungeTargeting targeting;

    public final boolean isRearLunge;
    /**
     * When set, the target area is centred on the landing tile and clicks add entities next to it.
     */
    public final boolean targetAdjacent;

    private ArrayList<SelectionTarget> validTargets;
    private SelectionTarget selectedTarget;

    private boolean keyboardMode;


    public LungeTargetMode2(GameContextService service, LungeTargeting targeting) {
        this.service = service;
        this.startPosition = service.player.getMapPosition();
        this.targeting = targeting;
        this.isRearLunge = targeting.isRear;
        this.targetAdjacent = targeting.targetAdjacent;

        initialLoad();
        selectFirstTarget();
    }

    @Override
    public void selectFirstTarget() {
        Entity player = service.player;
        // The helper gets a copy, so nothing it does to its list reaches validTargets.
        ArrayList<SelectionTarget> copyList = new ArrayList<>(validTargets);
        SelectionTarget first = MapUtil.getClosestBiasNorth(copyList, player.getMapPosition());
        selectTarget(first);
    }


    @Override
    public void selectTarget(SelectionTarget target) {
        clearSelection();
        selectedTarget = target;
        highlightTiles();
    }

    @Override
    public void selectTarget(MapPosition position) {
        // Clearing first resets selectedTarget to null, so a null position leaves nothing selected
        // and only the selection area is redrawn.
        clearSelection();

        if (position != null) {
            for (SelectionTarget target : validTargets) {
                if (target.position.isEqualTo(position)) {
                    selectedTarget = target;
                    break;
                }
            }

            if (selectedTarget == null) {
                // A position not in validTargets still becomes the selection, as a target with no
                // entity. getCurrentSelection rejects it because it is not one of validTargets.
                selectedTarget = new SelectionTarget(null, position);  //add new temporary target
            }
        }

        highlightTiles();
    }

    @Override
    public SelectionTarget getSelectedTarget() {
        return selectedTarget;
    }

    @Override
    public ArrayList<SelectionTarget> getValidTargets() {
        return validTargets;
    }

    /**
     * Entities are matched by reference. An entity that is not a candidate gets a target at its
     * current position.
     */
    public void selectTarget(Entity target) {
        clearSelection();
        if (target != null) {
            for (SelectionTarget compare : validTargets) {
                if (compare.entity == target) {
                    selectedTarget = compare;
                    break;
                }
            }

            if (selectedTarget == null) {
                selectedTarget = new SelectionTarget(target, target.getMapPosition());
            }
        }
        highlightTiles();
    }

    /**
     * on First load of targets
     */
    private void initialLoad() {
        TargetShape selectionAreaShape = targeting.selectionAreaShape;
        Entity player = service.player;

        SelectionTargets possibleTargets = selectionAreaShape.highlightSelectionArea(service.activeMap,
                service.playerFov, startPosition, targeting.selectionAreaAllowedTargets);

        ArrayList<SelectionTarget> preTargets = possibleTargets.targets;

        validTargets = new ArrayList<>();

        // filter out targets that wouldn't be valid to land on if they were the only targets.
        // (don't select targets we can never land on)
        for (SelectionTarget tile : preTargets) {
            MapPosition tilePosition = tile.position;

            // A candidate is kept only if it has a landing tile, so every entry in validTargets
            // has one.
            MapPosition landOn = getLandOnTile(tilePosition);
            if (landOn == null) {
                continue; // nowhere to land, skip including the tile - it's forbidden
            }
            // this is valid to include the target, as we'd be able to land somewhere from it
            validTargets.add(tile);
        }

        MapUtil.sortTargetsClockwise(validTargets, player.getMapPosition());
    }


    private void highlightSelectionTiles() {
        TargetShape selectionAreaShape = targeting.selectionAreaShape;

        selectionAreaShape.highlightSelectionArea(service.activeMap, service.playerFov, startPosition, targeting.selectionAreaAllowedTargets);
    }

    private void highlightTiles() {
        highlightSelectionTiles();
        highlightTargetTiles();
    }

    private void highlightTargetTiles() {
        byte[][] selectionMode = service.activeMap.selectionMode;

        if (selectedTarget == null) { // occurs when nothing to target
            return;
        }

        // in keyboard mode, mark the origin tile as invalid for this type of targeting
        int xCo = selectedTarget.position.x;
        int yCo = selectedTarget.position.y;
        if (selectionMode[xCo][yCo] == 4 && keyboardMode) {
            selectionMode[xCo][yCo] = 2;
        }

        // getTargets can centre on the landing tile, so it relies on the candidate check above.
        SelectionTargets targets = getTargets(selectedTarget.position);

        for (SelectionTarget targetTile : targets.targets) {
            MapPosition position = targetTile.position;

            if (targetTile.entity != null) {
                selectionMode[position.x][position.y] = 8;
            } else {
                selectionMode[position.x][position.y] = 1;
            }

            // mark the landing tile
            MapPosition landOn = getLandOnTile(selectedTarget.position);
            if (landOn != null) {
                selectionMode[landOn.x][landOn.y] = 6;
            }
        }
    }


    /**
     * find the targets on the given tile, or around its landing tile when adjacent targets are included
     *
     * @return a list of SelectionTarget, including entities
     */
    public SelectionTargets getTargets(MapPosition tile) {
        // With zero size the square covers the tile itself. With targetAdjacent, a square of width
        // and height 1 is centred on the landing tile.
        int width = 0;
        int height = 0;
        MapPosition centerTile = tile;
        if (targetAdjacent) {
            width += 1;
            height += 1;
            centerTile = getLandOnTile(tile);
        }

        SquareTargetShape selectionAreaShape = new SquareTargetShape(width, height, null);

        AllowedTargets allowedTargets = targeting.selectionAreaAllowedTargets;
        return selectionAreaShape.getTargetTiles(service.activeMap, service.playerFov, startPosition, centerTile, allowedTargets);
    }

    private MapPosition getLandOnTile(MapPosition tile) {
        Entity player = service.player;
        MapPosition playerPosition = player.getMapPosition();

        // For example, with start (5,5), tile (7,5) and a direction whose offsets are (1,0), a
        // normal lunge lands on (8,5). With a rear lunge the offsets become (-1,0) and it lands on
        // (6,5).
        Direction direction = startPosition.directionTo(tile);

        if (isRearLunge) {
            direction = direction.opposite();
        }


        MapPosition nextTile = tile.copy().shift(direction.xOffset, direction.yOffset);
        // In a rear lunge at a target next to the player, the landing tile is the player's own
        // tile. It is accepted even though the player occupies it.
        if (nextTile.equals(playerPosition)) {
            return nextTile; // the player's own tile is a valid landing tile
        }

        // otherwise the landing tile must be walkable
        if (service.activeMap.isWalkable(nextTile.x, nextTile.y)) {
            return nextTile;
        }

        return null;
    }


    @Override
    public void hoverTile(MapPosition tile) {
        TileMap map = service.activeMap;
        if (tile == null) {
            return;
        }

        // check that the tile is mostly valid
        byte[][] selectionMode = map.selectionMode;
        // Hover decides from the grid marks drawn by the last highlight, not from validTargets.
        byte thisTile = selectionMode[tile.x][tile.y];

        switch (thisTile) {
            // Hovering a tile already marked 8 or 1 keeps the current selection and redraws
            // nothing.
            case 8, 1 -> {
                // already part of the current target highlight; keep the selection
            }
            // A tile marked 5 is selected only if it has a landing tile.
            case 5 -> {
                //  allowed tile. still need to have empty tiles beyond the current tile.
                MapPosition landOn = getLandOnTile(tile);
                if (landOn == null) {
                    // forbidden. no landing tiles in line with the start position and this tile
                    clearSelection();
                    highlightTiles();
                    return;
                }
                selectTarget(tile);
            }
            // Any other mark, including 6 on the landing tile, drops the selection and redraws the
            // area without a target.
            default -> {
                // forbidden. not in selection area.
                clearSelection();
                highlightTiles();
            }
        }
    }

    @Override
    public TargetSelectionResult clickTile(MapPosition tile) {
        TileMap activeMap = service.activeMap;
        Entity player = service.player;
        FieldOfView fov = service.playerFov;

        TargetSelectionResult result = new TargetSelectionResult();
        SelectionTargets targetSelection = new SelectionTargets();
        result.targets = targetSelection;
        // The origin is the clicked tile, which may differ from the selected target when the click
        // lands on a 1 or 8 tile.
        result.targets.originPosition = tile.copy();

        // Hovering first updates or clears the selection using the same rules as mouse movement.
        hoverTile(tile);

        if (selectedTarget == null) {
            result.validSelection = false;
            return result;
        }

        MapPosition landOnTile = getLandOnTile(selectedTarget.position);
        if (landOnTile == null) {
            result.validSelection = false;
            return result;
        }

        targetSelection.add(selectedTarget);
        result.validSelection = true;
        result.jumpTile = landOnTile;

        // get the entities adjacent to the landing tile
        AllowedTargets allowedTargets = new AllowedTargets();
        allowedTargets.standardAllowances();

        if (targetAdjacent) {
            MapPosition playerPos = player.getMapPosition();
            Entity[][] occupied = activeMap.occupied;
            // The eight neighbours of the landing tile are checked. The landing tile itself is
            // skipped.
            for (int x = -1; x <= 1; x+=1) {
                for (int y = -1; y <= 1; y+=1) {
                    if (x == 0 && y == 0) {
                        continue;
                    }
                    int xCo = landOnTile.x + x;
                    int yCo = landOnTile.y + y;
                    if (!activeMap.isInBounds(xCo, yCo)) {
                        continue;
                    }
                    // exclude the source tile.
                    if (playerPos.isEqualTo(xCo, yCo)) {
                        continue;
                    }

                    Entity entity = occupied[xCo][yCo];
                    if (entity != null) {
                        boolean isValid = TargetModeUtil.isValidTile(activeMap, fov, xCo, yCo, allowedTargets);
                        if (isValid) {
                            targetSelection.add(entity, new MapPosition(xCo, yCo));
                        }
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void clearSelection() {
        TargetShape selectionAreaShape = targeting.selectionAreaShape;

        selectedTarget = null;
        // The padding comes from the selection shape's bounding rectangle and is the larger of its
        // width and height.
        MapSize targetAreaShape = targeting.selectionAreaShape.getContainingRect();

        int padding = Math.max(targetAreaShape.width, targetAreaShape.height);

        // A rear lunge gets one extra tile of padding.
        if (isRearLunge) {
            padding += 1;
        }

        selectionAreaShape.clearSelectionArea(service.activeMap, service.playerFov, startPosition, padding);
    }

    @Override
    public boolean processDirectionAndConfirmSelection(int keyCode) {
        boolean success = TargetModeUtil.keyboardCycleTargets(this, keyCode);
        if (success) {
            return false;
        }

        // Whether free movement happened is not used. Keyboard input in this mode never confirms a
        // selection.
        TargetModeUtil.keyboardFreeMovement(this, keyCode);
        return false;
    }

    @Override
    public TargetSelectionResult getCurrentSelection() {
        TargetSelectionResult result = new TargetSelectionResult();
        TileMap map = service.activeMap;
        if (selectedTarget == null) {
            return result;
        }

        MapPosition position = selectedTarget.position;
        byte selectionMode = map.selectionMode[position.x][position.y];
        // A tile marked 2 cannot be confirmed even when it is in validTargets.
        if (selectionMode == 2) {
            // cannot confirm selection on an invalid tile
            return result;
        }

        if (!this.validTargets.contains(selectedTarget)) {
            return result;
        }

        result.targets = new SelectionTargets();
        result.targets.add(selectedTarget);
        result.targets.originPosition = selectedTarget.position.copy();
        result.validSelection = true;
        // The landing tile is recomputed here and is never null for entries of validTargets, which
        // were filtered on it.
        result.jumpTile = getLandOnTile(selectedTarget.position);

        return result;
    }

    @Override
    public MapPosition getFreeformPosition() {
        if (selectedTarget == null) {
            return startPosition;
        }
        return selectedTarget.position;
    }
}
