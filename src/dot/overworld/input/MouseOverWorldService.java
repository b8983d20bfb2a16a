/*
 * Turns overworld mouse movement into hover feedback: the tile and entity under the pointer, the
 * cursor shape, and the path highlighted towards the target. mouseMove is the entry point. It
 * refreshes the tile and entity hover state, then tries setHoverCreature, setHoverPathToFeature
 * and setHoverPathToTile in that order, stopping at the first that returns true. Each helper reads
 * the hover state just written, so the update calls must run before them. clearAll resets the
 * hover and highlight state together.
 */
package dot.overworld.input;

import dot.GameContextService;
import dot.controls.HighlightPathService;
import dot.data.overworldevent.battle.BattleService;
import dot.engine.component.Entity;
import dot.engine.component.OverworldBattleComponent;
import dot.gui.CursorService;
import dot.gui.EntityHoverService;
import dot.gui.TileHoverService;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.input.KeyboardInputService;

public class MouseOverWorldService {

    /**
     * Shared game context. Every collaborator and the player entity are fetched from it on each
     * call rather than kept in fields here.
     */
    private final GameContextService service;

    public MouseOverWorldService(GameContextService service) {
        this.service = service;
    }

    /**
     * Resets entity hover, tile hover and the highlighted path, and leaves the cursor as it is.
     */
    public void clearAll() {
        final HighlightPathService highlightPathService = service.highlightPathService;
        final TileHoverService tileHoverService = service.tileHoverService;
        final EntityHoverService entityHoverService = service.entityHoverService;

        entityHoverService.clearHoverEntity();
        tileHoverService.clearHover();
        highlightPathService.clearHighlightPath();
    }

    /**
     * Entry point for a pointer move to x, y; the coordinates are passed unchanged to both hover
     * services.
     */
    public void mouseMove(int x, int y) {
        final CursorService cursorService = service.cursorService;
        final EntityHoverService entityHoverService = service.entityHoverService;
        final HighlightPathService highlightPathService = service.highlightPathService;
        final PlayerStateService playerStateService = service.playerStateService;
        final TileHoverService tileHoverService = service.tileHoverService;

        // The hover tile is updated first because the branch below depends on whether the pointer
        // is over a tile.
        tileHoverService.updateHoverTile(x, y);
        boolean hasHoverTile = tileHoverService.hasHoverTile();

        // With no hover tile, only features can be targeted; creatures and plain tiles are not
        // considered, and anything else gets the normal cursor and no highlighted path.
        if (!hasHoverTile) {
            entityHoverService.updateHoverEntity(x, y);
            if (setHoverPathToFeature()) {
                return;
            }

            cursorService.setAsNormal();
            highlightPathService.clearHighlightPath();
            return;
        }

        // Outside the Waiting state the method returns before touching entity hover, cursor or
        // path, so whatever feedback was last set stays on screen.
        if (!playerStateService.inState(PlayerState.Waiting)) {
            return;
        }

        // Priority is creature, then feature, then tile. For example, a feature entity with no
        // life component falls through setHoverCreature and is handled by setHoverPathToFeature.
        entityHoverService.updateHoverEntity(x, y);
        if (setHoverCreature()) {
            return;
        }

        if (setHoverPathToFeature()) {
            return;
        }

        if (setHoverPathToTile()) {
            return;
        }

        // Fallback when no helper claimed the hover.
        cursorService.setAsNormal();
        highlightPathService.clearHighlightPath();
    }

    /**
     * Highlights a path to the hovered tile with the normal cursor, and returns false only when no
     * tile is hovered.
     */
    private boolean setHoverPathToTile() {
        final CursorService cursorService = service.cursorService;
        final HighlightPathService highlightPathService = service.highlightPathService;
        final KeyboardInputService keyboardInputService = service.keyboardInputService;
        final TileHoverService tileHoverService = service.tileHoverService;

        boolean hasHoverTile = tileHoverService.hasHoverTile();
        if (!hasHoverTile) {
            return false;
        }
        cursorService.setAsNormal();
        highlightPathService.updateForTile(tileHoverService.hoverTile, true);
        // The forced flag mirrors the forceMove key at the moment of the mouse move, so it is
        // refreshed only when the pointer moves.
        highlightPathService.isForcedPath = keyboardInputService.isPressed("forceMove");
        return true;
    }

    /**
     * Claims the hover when the hovered entity is a feature, showing the action cursor and a path
     * towards it. Returns false when there is no entity or it is not a feature.
     */
    private boolean setHoverPathToFeature() {
        final CursorService cursorService = service.cursorService;
        final EntityHoverService entityHoverService = service.entityHoverService;
        final HighlightPathService highlightPathService = service.highlightPathService;
        final KeyboardInputService keyboardInputService = service.keyboardInputService;

        Entity hoverEntity = entityHoverService.hoverEntity;
        if (hoverEntity == null) {
            return false;
        }

        if (!hoverEntity.isFeature()) {
            return false;
        }

        cursorService.setAsAction(this);
        highlightPathService.updateForOverworldEntity(
                entityHoverService.hoverEntity, true, true);
        highlightPathService.isForcedPath = keyboardInputService.isPressed("forceMove");

        return true;
    }

    /**
     * Claims the hover for an entity with a life component and chooses dialog or attack feedback.
     * Returns false when there is no such entity or the battle check reports CannotNoAllies, which
     * lets the later helpers handle the same entity.
     */
    private boolean setHoverCreature() {
        final EntityHoverService entityHoverService = service.entityHoverService;
        final HighlightPathService highlightPathService = service.highlightPathService;
        final KeyboardInputService keyboardInputService = service.keyboardInputService;
        final TownDialogService townDialogService = service.townDialogService;
        final BattleService battleService = service.battleService;
        final Entity player = service.player;
        final CursorService cursorService = service.cursorService;

        Entity hoverEntity = entityHoverService.hoverEntity;
        if (hoverEntity == null) {
            return false;
        }

        if (hoverEntity.lifeComponent == null) {
            return false;
        }

        boolean cantBattle = false;
        OverworldBattleComponent overworldBattleComponent = hoverEntity.overworldBattleComponent;
        // Any result other than Can or CannotNoAllies keeps the creature targetable but sets
        // cantBattle, which turns the in-range attack cursor into the not-in-range one.
        if (overworldBattleComponent != null) {
            final BattleService.CanPlayerJoinBattle
                    canPlayerJoin = battleService.canPlayerJoinBattle(overworldBattleComponent);
            if (canPlayerJoin == BattleService.CanPlayerJoinBattle.CannotNoAllies) {
                return false;
            }
            cantBattle = (canPlayerJoin != BattleService.CanPlayerJoinBattle.Can);
        }

        // Dialog-friendly entities return true even without an npc component; in that case cursor
        // and path are left unchanged.
        final boolean isDialogFriendly = townDialogService.isDialogFriendly(hoverEntity);
        if (isDialogFriendly) {
            if (hoverEntity.npcComponent != null) {
                cursorService.setAsDialog();
                highlightPathService.clearHighlightPath();

                // Holding standGround shows the dialog cursor with no path, since the path was
                // cleared just above.
                if (!keyboardInputService.isPressed("standGround")) {
                    highlightPathService.updateForCreature(hoverEntity);
                    highlightPathService.isForcedPath = keyboardInputService.isPressed("forceMove");
                }
            }
            return true;
        }

        // Overworld attacks only reach adjacent creatures.
        final int weaponRange = 1;
        // Example: a distance of exactly 1.0 counts as in range, while 1.5 takes the out-of-range
        // branch.
        double distance = player.lineDistanceTo(entityHoverService.hoverEntity);
        if (distance <= weaponRange) {
            if (cantBattle) {
                cursorService.setAsAttackNotInRange();
            } else {
                cursorService.setAsAttack();
            }
            // Clearing before the update keeps no earlier highlight alongside the new one.
            highlightPathService.clearHighlightPath();
            highlightPathService.updateForOverworldEntity(entityHoverService.hoverEntity,
                    true, false);
            highlightPathService.isForcedPath = keyboardInputService.isPressed("forceMove");
        } else {
            cursorService.setAsAttackNotInRange();
            // Out of range, standGround suppresses the path update, so only the cursor changes.
            if (!keyboardInputService.isPressed("standGround")) {
                highlightPathService.updateForOverworldEntity(entityHoverService.hoverEntity,
                        true, false);
                highlightPathService.isForcedPath = keyboardInputService.isPressed("forceMove");
            }
        }
        return true;
    }
}
