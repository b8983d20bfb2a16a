/*
 * Turns mouse movement over the dungeon map into hover state, cursor shape and a highlighted path.
 * mouseMove updates the hovered tile first. Then, depending on player state and held keys, it
 * decides whether the hovered thing is a creature, a feature or a plain tile. The setHover helpers
 * are tried in that order, and the first to return true wins. The helpers share the hover, cursor
 * and path services held by GameContextService, adjusting the cursor and updating or clearing the
 * path through them; clearAll resets hover and path state together.
 */
package dot.controls;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.gui.CursorService;
import dot.gui.EntityHoverService;
import dot.gui.TileHoverService;
import dot.interaction.MapEditorService;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.input.KeyboardInputService;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class MouseDungeonService {

    private final GameContextService service;

    public MouseDungeonService(GameContextService service) {
        this.service = service;
    }

    /**
     * Drops the hovered entity, hovered tile and highlighted path at once. MouseStatusService
     * calls this when the GUI consumes the mouse outside the overworld.
     */
    public void clearAll() {
        HighlightPathService highlightPathService = service.highlightPathService;
        TileHoverService tileHoverService = service.tileHoverService;
        EntityHoverService entityHoverService = service.entityHoverService;

        entityHoverService.clearHoverEntity();
        tileHoverService.clearHover();
        highlightPathService.clearHighlightPath();
    }

    public void mouseMove(int x, int y) {
        TileHoverService tileHoverService = service.tileHoverService;
        PlayerStateService playerStateService = service.playerStateService;
        EntityHoverService entityHoverService = service.entityHoverService;
        HighlightPathService highlightPathService = service.highlightPathService;
        CursorService cursorService = service.cursorService;
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        MapEditorService mapEditorService = service.mapEditorService;

        // Holding standGround removes any path shown earlier, and the helpers below also skip
        // drawing a new path while it is held.
        if (keyboardInputService.isPressed("standGround")) {
            highlightPathService.clearHighlightPath();
        }

        tileHoverService.updateHoverTile(x, y);

        // In map-edit mode only the tile matters: the editor receives the hovered tile, and no
        // entity, cursor or path handling runs.
        if (playerStateService.inState(PlayerState.MapEdit)) {
            MapPosition hoverTile = tileHoverService.hoverTile;
            mapEditorService.hoverTile(hoverTile);
            return;
        }

        boolean hasHoverTile = tileHoverService.hasHoverTile();

        // Without a hovered tile only features are still checked, so a creature under the cursor
        // gets no attack cursor here.
        if (!hasHoverTile) {
            entityHoverService.updateHoverEntity(x, y);

            if (setHoverFeature()) { return; }

            cursorService.setAsNormal();
            highlightPathService.clearHighlightPath();
            return;
        }

        // Outside the Waiting state, the cursor and path stay as the previous move left them.
        if(!playerStateService.inState(PlayerState.Waiting)) {
            return;
        }

        boolean isForcePath = keyboardInputService.isPressed("forceMove");

        // forceMove ignores any entity under the cursor and paths to the tile as a forced path,
        // unless standGround is also held.
        if (isForcePath) {
            entityHoverService.clearHoverEntity();
            setHoverPlain(true);
            return;
        }

        entityHoverService.updateHoverEntity(x, y);

        // Creature first, then feature, then plain tile. The final fallback is reached only if
        // setHoverPlain fails, which happens when no tile is hovered.
        if (setHoverCreature()) { return; }

        if (setHoverFeature()) { return; }

        if (setHoverPlain(false)) { return; }

        cursorService.setAsNormal();
        highlightPathService.clearHighlightPath();
    }

    /**
     * Returns false only when no tile is hovered. The forced flag is set after updateForTile, and
     * only when a path was requested.
     */
    private boolean setHoverPlain(boolean isForcedPath) {
        HighlightPathService highlightPathService = service.highlightPathService;
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        CursorService cursorService = service.cursorService;
        TileHoverService tileHoverService = service.tileHoverService;

        boolean hasHoverTile = tileHoverService.hasHoverTile();

        if (!hasHoverTile) { return false; }

        cursorService.setAsNormal();

        if (!keyboardInputService.isPressed("standGround")) {
            highlightPathService.updateForTile(tileHoverService.hoverTile);
            highlightPathService.isForcedPath = isForcedPath;
        }

        return true;
    }

    private boolean setHoverFeature() {
        CursorService cursorService = service.cursorService;
        EntityHoverService entityHoverService = service.entityHoverService;
        HighlightPathService highlightPathService = service.highlightPathService;
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        Entity player = service.player;

        Entity hoverEntity = entityHoverService.hoverEntity;

        // Anything that is not a feature falls through so the next handler can try.
        if ((hoverEntity == null) || (!hoverEntity.isFeature())) { return false; }

        cursorService.setAsAction(hoverEntity);

        MapPosition playerPosition = player.getMapPosition();

        // The area is grown by one tile on every side. If the player stands inside it, for example
        // right next to the feature, no walk is needed and the path is cleared.
        MapArea interactArea = hoverEntity.getMapArea().expand(1);

        if (interactArea.contains(playerPosition)) {
            highlightPathService.clearHighlightPath();
            return true;
        }

        if (keyboardInputService.isPressed("standGround")) { return true; }

        boolean success = false;

        // When diagonal pathing is disallowed, this first tries updateForFeature with false and
        // retries with true if that reports failure; with the setting on, only the true call runs.
        // Either way the feature keeps the hover, even if no path was found.
        if (!GameSettings.allowDiagonalPathing) {
            success = highlightPathService.updateForFeature(hoverEntity, false);
        }

        if (!success) {
            highlightPathService.updateForFeature(hoverEntity, true);
        }

        return true;
    }

    private boolean setHoverCreature() {
        EntityHoverService entityHoverService = service.entityHoverService;
        HighlightPathService highlightPathService = service.highlightPathService;
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        TownDialogService townDialogService = service.townDialogService;
        Entity player = service.player;
        CursorService cursorService = service.cursorService;

        Entity hoverEntity = entityHoverService.hoverEntity;

        // Entities without a lifeComponent are not treated as creatures here and fall through to
        // the feature check.
        if (hoverEntity == null) { return false; }

        if (hoverEntity.lifeComponent == null) { return false; }

        // A dialog-friendly creature always claims the hover, but only one with an npcComponent
        // changes the cursor and path. Others leave both untouched and still stop the feature and
        // plain handlers from running.
        if (townDialogService.isDialogFriendly(hoverEntity)) {
            if (hoverEntity.npcComponent != null) {
                cursorService.setAsDialog();
                highlightPathService.clearHighlightPath();

                if (!keyboardInputService.isPressed("standGround")) {
                    highlightPathService.updateForCreature(hoverEntity);
                }
            }

            return true;
        }

        // Untargetable creatures return false so the feature and plain-tile handlers can take
        // over.
        if (hoverEntity.isUntargetable()) { return false; }

        double weaponRange = player.statsComponent.getTotal(DefinedStatModifiers.Range);
        double distance = player.lineDistanceTo(entityHoverService.hoverEntity);

        // Compares straight-line distance with the player's Range stat total. With range 1.5, a
        // creature at 1.41 gets the attack cursor and no path, while one at 3.0 gets the
        // out-of-range cursor and a path toward it.
        if (distance <= weaponRange) {
            cursorService.setAsAttack();
            highlightPathService.clearHighlightPath();
        } else {
            cursorService.setAsAttackNotInRange();

            if (!keyboardInputService.isPressed("standGround")) {
                highlightPathService.updateForCreature(hoverEntity);
            }
        }

        return true;
    }

}
