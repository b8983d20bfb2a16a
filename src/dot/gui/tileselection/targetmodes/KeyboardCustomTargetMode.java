/*
 * Keyboard-driven mode that picks one entity from a fixed list given at construction. Each entity
 * is wrapped with its map position at that moment, the list is sorted clockwise around the player,
 * and the target closest to the player with a north bias is selected first. Highlighting writes 8
 * on the selected target's tile and 5 on the others. Hovering snaps to the nearest target, and
 * pressing the same direction key twice confirms.
 */
package dot.gui.tileselection.targetmodes;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.engine.component.Entity;
import dot.gui.tileselection.SelectionTarget;
import dot.gui.tileselection.SelectionTargets;
import dot.gui.tileselection.TargetModeUtil;
import dot.gui.tileselection.TargetSelectionResult;
import dot.gui.tileselection.targetmodes.support.SupportsTargetCycling;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Tuple;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class KeyboardCustomTargetMode extends TargetMode implements SupportsTargetCycling {
    private final GameContextService service;
    private final ArrayList<SelectionTarget> validTargets;
    /**
     * This field is public, so code outside the class can read or replace the selection without
     * the highlight being redrawn.
     */
    public SelectionTarget selectedTarget;

    public KeyboardCustomTargetMode(GameContextService service, ArrayList<Entity> entityTargets) {
        this.service = service;
        this.validTargets = new ArrayList<>();

        for (Entity entity : entityTargets) {
            validTargets.add(new SelectionTarget(entity, entity.getMapPosition()));
        }

        sortList();
        selectFirstTarget();
    }

    private void sortList() {
        Entity player = this.service.player;
        MapUtil.sortTargetsClockwise(validTargets, player.getMapPosition());
    }

    private void highlightTargets(){
        TileMap map = service.activeMap;
        byte[][] selectionMode = map.selectionMode;

        for (SelectionTarget target : validTargets) {
            MapPosition position = target.position;

            // This compares by reference, so only the exact object held in validTargets gets the 8
            // mark.
            if (target == selectedTarget) {
                selectionMode[position.x][position.y] = 8;
            } else {
                selectionMode[position.x][position.y] = 5;
            }
        }
    }

    @Override
    public void selectTarget(SelectionTarget selectedTarget) {
        clearSelection();
        this.selectedTarget = selectedTarget;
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
    public void hoverTile(MapPosition tile) {
        if (tile == null) {
            return;
        }

        // A strict less-than keeps the first target on ties, which is the earliest in clockwise
        // order. With an empty list nothing changes.
        double bestDistance = Double.MAX_VALUE;
        SelectionTarget bestTarget = null;
        for (SelectionTarget target : validTargets) {
            double distance = target.position.distanceTo(tile);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestTarget = target;
            }
        }
        if (bestTarget == null) {
            return;
        }

        selectTarget(bestTarget);
    }

    @Override
    public TargetSelectionResult clickTile(MapPosition tile) {
        // The clicked tile is ignored. A click confirms whatever hover or keys last selected.
        return getCurrentSelection();
    }

    @Override
    public void clearSelection() {
        TileMap map = service.activeMap;

        // With nothing selected the marks are left alone. Otherwise only the target tiles are
        // reset to 0, so this grid is cleared without touching other tiles.
        if (selectedTarget == null) {
            return;
        }

        for (SelectionTarget target : validTargets) {
            MapPosition position = target.position;
            map.selectionMode[position.x][position.y] = 0;
        }
        selectedTarget = null;
    }

    @Override
    public boolean processDirectionAndConfirmSelection(int keyCode) {
        {
            KeyBindings keyBindings = service.keyBindings;
            Entity player = service.player;
            TileMap map = service.activeMap;

            // Cycling keys are handled first and never confirm.
            boolean success = TargetModeUtil.keyboardCycleTargets(this, keyCode);
            if (success) {
                return false;
            }

            ArrayList<Tuple<Direction, String>> directionPairs = TargetModeUtil.getDirectionsPairs();
            MapPosition playerPosition = player.getMapPosition();
            for (Tuple<Direction, String> pair : directionPairs) {
                if (keyBindings.isMatch(pair.y, keyCode)) {
                    // A direction key picks the target closest to the player in that direction.
                    SelectionTarget selected = TargetModeUtil.getClosestTarget(map, pair.x, playerPosition, this.validTargets);

                    // If the key picks the target that is already selected, this is a repeated
                    // press and confirms the choice, for example pressing the same direction key
                    // twice.
                    if (this.selectedTarget == selected) {
                        // pressed key again to confirm selection
                        return true;
                    }
                    selectTarget(selected);
                    return false;
                }
            }
            return false;
        }
    }

    @Override
    public void selectFirstTarget() {
        Entity player = service.player;
        ArrayList<SelectionTarget> copyList = new ArrayList<>(validTargets);

        SelectionTarget first = MapUtil.getClosestBiasNorth(copyList, player.getMapPosition());
        selectTarget(first);
    }

    @Override
    public TargetSelectionResult getCurrentSelection() {
        TargetSelectionResult result = new TargetSelectionResult();
        // When nothing is selected, the result is returned with no targets filled in.
        if (selectedTarget == null) {
            return result;
        }

        result.targets = new SelectionTargets();
        result.targets.add(selectedTarget);
        // The origin is the target's own position, so a confirmed result always holds exactly this
        // one target.
        result.targets.originPosition = selectedTarget.position.copy();
        result.validSelection = true;

        return result;
    }


}
