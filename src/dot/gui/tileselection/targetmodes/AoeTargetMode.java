/*
 * Lets the player choose an origin tile for an area-of-effect ability inside a selection area
 * around the player's start position, then previews the tiles that area would hit. The constructor
 * loads the candidate tiles once, keeps a clockwise-sorted sublist of entity tiles for cycling,
 * and selects the candidate closest to the player. Each selection change runs clearSelection and
 * then highlightTiles, which redraws the selection area and writes target-area marks into the
 * active map's selectionMode grid. Mouse input clears keyboardMode, while keyboard input sets it
 * and tries target cycling, then shape cycling, then free movement.
 */
package dot.gui.tileselection.targetmodes;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.abilities.targetting.AoeTargeting;
import dot.data.abilities.targetting.shapes.CycleTargetShape;
import dot.data.abilities.targetting.shapes.TargetShape;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.gui.tileselection.TargetSelectionResult;
import dot.gui.tileselection.targetmodes.support.SupportsFreeformSelection;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class AoeTargetMode extends TargetMode implements SupportsFreeformSelection {

    private final GameContextService service;

    private final AoeTargeting targeting;

    /**
     * Player position read once at construction. Every shape query, highlight and clear in this
     * class is anchored to it.
     */
    private final MapPosition startPosition;

    /**
     * Every tile the selection shape returned, including tiles with no entity. It is used to
     * validate and look up selections, and it is sorted clockwise only when cycleEmpty is set.
     */
    private ArrayList<SelectionTarget> validTargets;
    private SelectionTarget selectedTarget;

    private ArrayList<SelectionTarget> validTargetEntities; // sorted version

    /**
     * Set by keyboard handling and cleared by hover and click. It only decides whether the origin
     * tile's mark is rewritten from 4 to 2 during highlighting.
     */
    private boolean keyboardMode;

    public AoeTargetMode(GameContextService service,
                         AoeTargeting targeting) {
        this.targeting = targeting;
        this.service = service;
        this.keyboardMode = false;

        // find the selectable tiles
        this.startPosition = service.player.getMapPosition();
        // initialLoad must run before selectFirstTarget, because selectFirstTarget reads
        // validTargets.
        initialLoad();

        selectFirstTarget();
    }

    /**
     * On First load of targets
     * adds all the tiles and entities to a list of possible things that can be targeted
     * entities are sorted in an order for cycling
     *
     */
    private void initialLoad() {
        TargetShape selectionAreaShape = targeting.selectionAreaShape;
        Entity player = service.player;

        // The same call both draws the selection area into the map and returns the tiles it
        // covers.
        SelectionTargets possibleTargets = selectionAreaShape.highlightSelectionArea(service.activeMap,
                service.playerFov, startPosition, targeting.selectionAreaAllowedTargets);

        this.validTargets = possibleTargets.targets;

        // The full list is sorted only in this case because getValidTargets returns it for cycling
        // only when cycleEmpty is true.
        if (targeting.cycleEmpty) {
            MapUtil.sortTargetsClockwise(validTargets, player.getMapPosition());
        }

        // validTargetEntities will only include actual entity tiles
        validTargetEntities = new ArrayList<>();
        for (SelectionTarget validTarget : validTargets) {
            if (validTarget.entity == null) {
                continue;
            }
            // The player's own tile is skipped unless the target area's allowed targets permit the
            // player. This check uses the target area's allowances, not the selection area's.
            if (validTarget.entity.isPlayer() && !targeting.targetAreaAllowedTargets.allowPlayer) {
                continue;
            }
            validTargetEntities.add(validTarget);
        }

        // sort entities clockwise around the player for cycling
        MapUtil.sortTargetsClockwise(validTargetEntities, player.getMapPosition());
    }


    /**
     * The selection area is drawn first so the target marks written afterwards overwrite it on
     * overlapping tiles.
     */
    private void highlightTiles() {
        highlightSelectionTiles();
        highlightTargetTiles();
    }

    private void highlightSelectionTiles() {
        TargetShape selectionAreaShape = targeting.selectionAreaShape;
        selectionAreaShape.highlightSelectionArea(service.activeMap, service.playerFov, startPosition, targeting.selectionAreaAllowedTargets);
    }

    private void highlightTargetTiles() {
        TileMap activeMap = service.activeMap;
        byte[][] selectionMode = activeMap.selectionMode;

        if (selectedTarget == null) { // occurs when nothing to target
            return;
        }

        // in keyboard mode, mark the origin tile as invalid for this type of targeting
        int xCo = selectedTarget.position.x;
        int yCo = selectedTarget.position.y;
        // This only applies under keyboard input. Under mouse input the origin tile keeps its 4
        // mark.
        if (selectionMode[xCo][yCo] == 4 && keyboardMode) {
            selectionMode[xCo][yCo] = 2;
        }

        SelectionTargets targets = getTargets(selectedTarget.position);

        for (SelectionTarget targetTile : targets.targets) {
            MapPosition position = targetTile.position;

            // Tiles with an entity get 8 and empty tiles get 1, overwriting any selection-area
            // mark on the same tile.
            if (targetTile.entity != null) {
                    selectionMode[position.x][position.y] = 8;
            } else {
                selectionMode[position.x][position.y] = 1;
            }

            if (targetTile.highlightEntity != null){
                // move the highlight entity onto this tile and show it on the map
                Entity highlightEntity = targetTile.highlightEntity;
                MapSpatialComponent mapSpatialComponent = highlightEntity.mapSpatialComponent;
                if (mapSpatialComponent != null) {
                    mapSpatialComponent.position.x = position.x;
                    mapSpatialComponent.position.y = position.y;
                    // When several tiles carry a highlight entity, the map ends up showing the
                    // last one the loop reaches that has a spatial component.
                    activeMap.selectionEntity = targetTile.highlightEntity;
                }
            }
        }

        // With an empty target area under keyboard input, the origin gets 2 whatever mark it had
        // before.
        if (targets.targets.isEmpty()) {
            if (keyboardMode) {
                // cannot select the origin tile when there is nothing in the AoE
                selectionMode[xCo][yCo] = 2;
            }
        }
    }

    /**
     * find the targets in the target area around the given tile
     * @return a list of SelectionTarget, including entities
     */
    public SelectionTargets getTargets(MapPosition tile) {
        // This uses the target-area shape, not the selection shape, centred on tile. startPosition
        // is still passed as the caster position.
        TargetShape selectionAreaShape = targeting.targetAreaShape;
        SelectionTargets targets = selectionAreaShape.getTargetTiles(service.activeMap, service.playerFov, startPosition, tile,
                targeting.targetAreaAllowedTargets);
        targets.originPosition = tile.copy();
        return targets;
    }

    @Override
    public void hoverTile(MapPosition tile) {
        // Any hover counts as mouse input, so keyboard-only marking stops even when the tile is
        // null.
        keyboardMode = false;

        if (tile == null) {
            return;
        }

        // bail if nothing changed
        if (selectedTarget != null) {
            // Hovering the tile that is already selected skips the clear and redraw.
            if (selectedTarget.position.equals(tile)) {
                return;
            }
        }

        selectTarget(tile);
    }


    @Override
    public TargetSelectionResult getCurrentSelection() {
        // A selection is valid only when it exists, is one of validTargets, and its target area
        // holds at least one target. In every other case validSelection is false.
        TargetSelectionResult result = new TargetSelectionResult();

        if (selectedTarget == null) {
            result.validSelection = false;
            return result;
        }

        if (!validTargets.contains(selectedTarget)) {
            result.validSelection = false;
            return result;
        }

        result.targets = new SelectionTargets();

        result.validSelection = true;
        result.targets = getTargets(selectedTarget.position);
        if (result.targets.targets.isEmpty()) {
            result.validSelection = false;
        }

        return result;
    }


    @Override
    public TargetSelectionResult clickTile(MapPosition tile) {
        keyboardMode = false;
        // If selectTarget rejects the tile, the earlier selection stays and is what gets reported.
        selectTarget(tile);
        return getCurrentSelection();
    }

    @Override
    public void clearSelection() {
        TileMap activeMap = service.activeMap;
        FieldOfView playerFov = service.playerFov;
        TargetShape selectionAreaShape = targeting.selectionAreaShape;

        selectedTarget = null;
        // Padding is the larger side of the target shape's bounding rectangle, so the clear
        // reaches target marks that spill past the selection area. For example, a 3 by 5 rectangle
        // gives padding 5.
        MapSize targetAreaShape = targeting.targetAreaShape.getContainingRect();
        int padding = Math.max(targetAreaShape.width, targetAreaShape.height);

        selectionAreaShape.clearSelectionArea(activeMap, playerFov, startPosition, padding);
        activeMap.selectionEntity = null;
    }


    /**
     * No validity check is done here, unlike the MapPosition overload.
     */
    @Override
    public void selectTarget(SelectionTarget target) {
        clearSelection();
        selectedTarget = target;
        highlightTiles();
    }


    @Override
    public void selectTarget(MapPosition position) {
        if (position == null) {
            return;
        }

        // An invalid position returns before clearSelection, so the current selection and its
        // highlight are kept.
        if (!isValidSelection(position)) {
            return;
        }

        // clearSelection sets selectedTarget to null, so the lookup below starts fresh.
        clearSelection();
        for (SelectionTarget target : validTargets) {
            if (target.position.isEqualTo(position)) {
                selectedTarget = target;
                break;
            }
        }
        if (selectedTarget == null) {
            // A position accepted through its grid mark but not listed in validTargets gets a
            // target with no entity. getCurrentSelection then reports it as invalid.
            selectedTarget = new SelectionTarget(null, position);  //add new temporary target
        }

        highlightTiles();
    }

    private boolean isValidSelection(MapPosition position) {
        byte[][] selectionMode = service.activeMap.selectionMode;

        TileMap activeMap = service.activeMap;
        // The bounds check comes first so the grid reads below cannot index outside the array.
        if (!activeMap.isInBounds(position.x, position.y)) {
            return false;
        }
        // Tiles marked 4 or 5 are accepted from the grid alone. Any other tile must match a
        // position in validTargets.
        if (selectionMode[position.x][position.y] == 4) {
            return true;
        }
        if (selectionMode[position.x][position.y] == 5) {
            return true;
        }
        boolean isValid = validTargets.stream().anyMatch(x -> x.position.isEqualTo(position));
        if (isValid) {
            return true;
        }

        return false;
    }

    @Override
    public MapPosition getFreeformPosition() {
        // With fromCenter, freeform movement is anchored to the start position rather than the
        // selected tile.
        if (targeting.fromCenter) {
            return startPosition;
        } else {
            if (selectedTarget == null) {
                return startPosition;
            }
            return selectedTarget.position;
        }
    }

    @Override
    public SelectionTarget getSelectedTarget() {
        return selectedTarget;
    }

    @Override
    public ArrayList<SelectionTarget> getValidTargets() {
        if (targeting.cycleEmpty) {
            return this.validTargets;
        } else {
            return validTargetEntities;
        }
    }

    @Override
    public void selectFirstTarget() {
        Entity player = service.player;
        // The helper gets a copy, so nothing it does to its list reaches validTargets.
        ArrayList<SelectionTarget> copyList = new ArrayList<>(validTargets);

        // With no candidates, selectedTarget stays null and highlightTargetTiles returns early.
        if (copyList.isEmpty()) {
            return;
        }
        SelectionTarget first = MapUtil.getClosestBiasNorth(copyList, player.getMapPosition());
        selectTarget(first.position);
    }

    @Override
    public boolean processDirectionAndConfirmSelection(int keyCode) {
        keyboardMode = true;

        boolean success = TargetModeUtil.keyboardCycleTargets(this, keyCode);
        if (success) {
            // The order matters: a key that cycles targets is never used for shape cycling or free
            // movement.
            keyboardMode = true;
            return false;
        }

        // check if cycle the shape
        boolean cycled = keyboardCycleTargetShape(keyCode);
        if (cycled) {
            return false;
        }

        // else, allow free movement
        boolean didMove = TargetModeUtil.keyboardFreeMovement(this, keyCode);
        if (didMove) {
            keyboardMode = true;
            return false;
        }

        // No handler used the key, so the mode falls back to mouse-style highlighting.
        keyboardMode = false;
        return false;
    }


    public void refreshHighlight() {
        // The selection is saved and restored because clearSelection sets it to null.
        SelectionTarget selectedTarget = this.selectedTarget;
        clearSelection();
        this.selectedTarget = selectedTarget;
        highlightTiles();
    }

    @Override
    public boolean cycleTargetShape() {
        TargetShape targetShape = targeting.targetAreaShape;
        // Only a CycleTargetShape can change. Any other shape reports false.
        if (targetShape instanceof CycleTargetShape cycleTargetShape) {
            boolean cycled = cycleTargetShape.cycle();
            if (cycled) {
                refreshHighlight();
            }
            return cycled;
        }
        return false;
    }

    private boolean keyboardCycleTargetShape(int keyCode) {
        KeyBindings keyBindings = service.keyBindings;

        TargetShape targetShape = targeting.targetAreaShape;
        if (targetShape instanceof CycleTargetShape cycleTargetShape) {
            boolean cycled = false;
            if (keyBindings.isMatch(keyCode, "cycleTargetNext")) {
                cycled = cycleTargetShape.cycle(1);
            }
            // If a key matched both bindings, the backward cycle would run last and its result
            // would be the one returned.
            if (keyBindings.isMatch(keyCode, "cycleTargetPrevious")) {
                cycled = cycleTargetShape.cycle(-1);
            }
            if (cycled) {
                refreshHighlight();
            }
            return cycled;
        }
        return false;
    }

}
