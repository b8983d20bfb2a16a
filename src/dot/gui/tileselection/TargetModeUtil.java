/*
 * Static helpers shared by target modes: they decide which map tiles may be targeted or moved
 * over, mark movable tiles in the map's selection grid, and turn key codes into target cycling or
 * one-step cursor moves. Tile checks use map bounds, explored flags and field of view, which
 * developer map reveal skips, plus the AllowedTargets flags. The keyboard helpers read bindings
 * from GameContextService.serviceLocator and act through the SupportsTargetCycling and
 * SupportsFreeformSelection callbacks. Free movement only steps onto tiles whose selectionMode is
 * not Clear, so tiles must be highlighted first, for example by highlightTargetMovement.
 */
package dot.gui.tileselection;

import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyBindings;
import dot.data.abilities.targetting.AllowedTargets;
import dot.data.debug.GameSettings;
import dot.data.monsters.Monster;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.targetmodes.support.SupportsFreeformSelection;
import dot.gui.tileselection.targetmodes.support.SupportsTargetCycling;
import dot.tilemap.TileMap;

import dalrovel.Tuple;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class TargetModeUtil {


    /**
     * Finds close target in that specified direction.
     */
    public static SelectionTarget getClosestTarget(TileMap map, Direction direction, MapPosition playerPosition, ArrayList<SelectionTarget> validTargets) {
        // Returns the first target, in list order, whose direction from the player equals the
        // requested one; distance is never compared, so the list order decides between several
        // targets in the same direction.
        for (SelectionTarget target : validTargets) {
            MapPosition position = target.position;
            Direction calculatedDirection = Direction.calculate(playerPosition.x, playerPosition.y, position.x, position.y);

            if (calculatedDirection == direction) {
                return target;
            }
        }
        // Also reached with an empty list.
        return null;
    }


    /**
     * A looser check than isValidTile: only bounds, exploration and visibility count, and
     * occupants and blocked tiles are ignored. fov is dereferenced without a null check unless map
     * reveal is active.
     */
    public static boolean isCursorMovementValidTile(TileMap map, FieldOfView fov, int xCo, int yCo) {
        if (!map.isInBounds(xCo, yCo)) {
            return false;
        }

        // With both developerMode and map_reveal set, the explored and visibility checks are
        // skipped, so any in-bounds tile passes.
        if (!(GameSettings.map_reveal && GameSettings.developerMode)) {
            if (!map.isExplored[xCo][yCo]) {
                return false;
            }

            // Cannot target something we don't see
            if (!fov.isVisible(xCo, yCo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first failing one returns false. For example, an
     * in-bounds, visible, unblocked empty tile with allowEmpty false passes every step until the
     * allowEmpty check.
     */
    public static boolean isValidTile(TileMap map, FieldOfView fov, int xCo, int yCo, AllowedTargets allowedTargets) {

        if (!map.isInBounds(xCo, yCo)) {
            return false;
        }

        // Map revealing feature for dev mode.
        if (!(GameSettings.map_reveal && GameSettings.developerMode)) {
            if (!map.isExplored[xCo][yCo]) {
                return false;
            }

            // Cannot target something we don't see
            if (fov != null && !fov.isVisible(xCo, yCo)) {
                return false;
            }
        }


        // The occupant of the tile, or null when the tile is empty.
        Entity entity = map.occupied[xCo][yCo];
        // Empty blocked spaces only when allowed.
        if (entity == null && !allowedTargets.allowBlocked) {
            if (map.isBlocked(xCo, yCo)) {
                return false;
            }
        }

        if (entity != null && entity.isUntargetable()) {
            return false;
        }

        // An entity flagged as removed but still in the occupied grid is logged and rejected
        // rather than targeted.
        if (entity != null && entity.isRemoved) {
            Logger.warning("Removed entity '" + entity + "' present on the map at (" + xCo + ", " + yCo + ").");
            return false;
        }

        // Targeting of creatures only when allowed
        if (!allowedTargets.allowCreature) {
            if (entity != null) {
                return false;
            }
        }

        // Check for tag requirement.
        if (allowedTargets.requiredTag != null) {
            // The tag requirement only filters occupied tiles, so an empty tile passes here and is
            // left to allowEmpty. An occupant passes only if it has a creature component and a
            // life component, and its monster's tags contain requiredTag.
            if (entity != null) {
                CreatureComponent creatureComponent = entity.monsterComponent;
                if (creatureComponent == null) {
                    return false;
                }
                // Don't count creatures without health
                if (entity.lifeComponent == null) {
                    return false;
                }
                Monster monster = creatureComponent.monster;
                ArrayList<String> monsterTags = monster.tags;
                if (!monsterTags.contains(allowedTargets.requiredTag)) {
                    return false;
                }
            }
        }

        // Allow empty targets
        if (!allowedTargets.allowEmpty) {
            if (entity == null) {
                return false;
            }
        }


        // The player entity is rejected here unless allowPlayer is set, even when creatures are
        // allowed.
        if (!allowedTargets.allowPlayer) {
            if (entity != null) {
                if (entity.isPlayer()) {
                    return false;
                }
            }
        }

        // Applies to occupied tiles as well, so with allowBlocked false a creature standing on a
        // blocked tile is rejected even after passing the creature checks.
        if (!allowedTargets.allowBlocked) {
            if (map.isBlocked(xCo, yCo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks each tile in the (2*width+1) by (2*height+1) rectangle around startPosition that
     * passes isCursorMovementValidTile as TargetMovementOnly. For example, width 2 and height 1
     * cover 5x3 = 15 tiles. Tiles that fail keep their old value, and offsets off the map are
     * rejected by the bounds check before the array is indexed.
     */
    public static void highlightTargetMovement(TileMap map, FieldOfView fov, MapPosition startPosition, int width, int height) {
        byte[][] selectionMode = map.selectionMode;

        for (int x = -width; x <= width; x++) {
            for (int y = -height; y <= height; y++) {
                int xCo = startPosition.x + x;
                int yCo = startPosition.y + y;

                if (isCursorMovementValidTile(map, fov, xCo, yCo)) {
                    selectionMode[xCo][yCo] = TileSelectionType.TargetMovementOnly;
                }
            }
        }
    }


    /**
     * Method used for determining in which UI direction we are pointing
     */
    public static ArrayList<Tuple<Direction, String>> getDirectionsPairs() {
        // Each of the eight directions appears twice, under its main and its alternate binding
        // name, so either bound key gives the same direction.
        ArrayList<Tuple<Direction, String>> directionPairs = new ArrayList<Tuple<Direction, String>>();
        directionPairs.add(new Tuple<Direction, String>(Direction.North, "moveNorth"));
        directionPairs.add(new Tuple<Direction, String>(Direction.North, "moveNorthAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.NorthEast, "moveNorthEast"));
        directionPairs.add(new Tuple<Direction, String>(Direction.NorthEast, "moveNorthEastAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.East, "moveEast"));
        directionPairs.add(new Tuple<Direction, String>(Direction.East, "moveEastAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.SouthEast, "moveSouthEast"));
        directionPairs.add(new Tuple<Direction, String>(Direction.SouthEast, "moveSouthEastAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.South, "moveSouth"));
        directionPairs.add(new Tuple<Direction, String>(Direction.South, "moveSouthAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.SouthWest, "moveSouthWest"));
        directionPairs.add(new Tuple<Direction, String>(Direction.SouthWest, "moveSouthWestAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.West, "moveWest"));
        directionPairs.add(new Tuple<Direction, String>(Direction.West, "moveWestAlt"));

        directionPairs.add(new Tuple<Direction, String>(Direction.NorthWest, "moveNorthWest"));
        directionPairs.add(new Tuple<Direction, String>(Direction.NorthWest, "moveNorthWestAlt"));
        return directionPairs;
    }

    /**
     * Handles cycling of targets via keyboard.
     */
    public static boolean keyboardCycleTargets(SupportsTargetCycling targetMode, int keyCode) {
        // Returns true when the key was consumed.
        SelectionTarget selectedTargetEntity = targetMode.getSelectedTarget();
        ArrayList<SelectionTarget> validTargetEntities = targetMode.getValidTargets();

        KeyBindings keyBindings = GameContextService.serviceLocator.keyBindings;


        // next
        if (keyBindings.isMatch("cycleTargetNext", keyCode)) {
            // With nothing selected, either cycling key selects the first target without stepping.
            // This check comes before the empty-list check.
            if (selectedTargetEntity == null) {
                targetMode.selectFirstTarget();
                return true;
            }

            if (validTargetEntities.isEmpty()) {
                return false;
            }

            // Example: with 3 targets and index 2 selected, next wraps to index 0. If the selected
            // target is not in the list, indexOf gives -1, so next picks index 0.
            int index = validTargetEntities.indexOf(selectedTargetEntity);
            index++;
            if (index > validTargetEntities.size() - 1) {
                index = 0;
            }

            targetMode.selectTarget(validTargetEntities.get(index));
            return true;
        }

        // previous
        if (keyBindings.isMatch("cycleTargetPrevious", keyCode)) {
            if (selectedTargetEntity == null) {
                targetMode.selectFirstTarget();
                return true;
            }

            if (validTargetEntities.isEmpty()) {
                return false;
            }


            // Example: with 3 targets, stepping back from index 0 wraps to index 2. A selected
            // target that is not in the list gives -2, which also wraps to the last entry.
            int index = validTargetEntities.indexOf(selectedTargetEntity);
            index--;
            if (index < 0) {
                index = validTargetEntities.size() - 1;
            }

            targetMode.selectTarget(validTargetEntities.get(index));
            return true;
        }
        // Keys other than the two cycling bindings are left unconsumed.
        return false;
    }


    /**
     * Handles keyboard free movement with a target.
     */
    public static boolean keyboardFreeMovement(SupportsFreeformSelection targetMode, int keyCode) {
        GameContextService service = GameContextService.serviceLocator;
        KeyBindings keyBindings = service.keyBindings;
        TileMap map = service.activeMap;
        // Captured once before the loop, so every matching pair sees the same starting position.
        final MapPosition selectedTargetPosition = targetMode.getFreeformPosition();

        // go through all direction keys
        ArrayList<Tuple<Direction, String>> directionPairs = getDirectionsPairs();


        // Only the first pair whose binding matches the key is acted on, because each path after a
        // match either returns or breaks.
        for (Tuple<Direction, String> pair : directionPairs) {
            // ignore key codes that are different from direction movements
            if (!keyBindings.isMatch(pair.y, keyCode)) {
                continue;
            }

            // select first target if there was none before
            if (selectedTargetPosition == null) {
                // When nothing is selected yet, a direction key selects the first target instead
                // of moving.
                targetMode.selectFirstTarget();
                return true;
            }


            Direction direction = pair.x;
            // Moves one tile by the direction's offsets, for example East adds its xOffset to x.
            MapPosition newPosition = selectedTargetPosition.shift(direction.xOffset, direction.yOffset);

            // prevent crashes
            if (!map.isInBounds(newPosition.x, newPosition.y)) {
                // Leaving the map stops the loop, so the cursor stays put and the key is reported
                // as not handled.
                break;
            }

            // check whether position is highlighted
            byte tileReservationType = map.selectionMode[newPosition.x][newPosition.y];
            if (tileReservationType == TileSelectionType.Clear) {
                // Clear tiles are outside the highlighted area, so the cursor cannot step onto
                // them.
                break;
            }
            // select target otherwise
            targetMode.selectTarget(newPosition);
            return true;
        }
        return false;
    }


}
