/*
 * Resolves what happens when the player's path has no further step: it classifies the stored
 * target entity, then routes it into the normal input events. execute acts only while movement
 * processing is still active and no next step remains. The two static helpers are also called from
 * the path-continue handler when a target comes within range mid-path. finishPath always resets
 * the target, returns the player to Waiting and stops further movement processing, even when no
 * event ends up firing.
 */
package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputAttackEntityEvent;
import dot.events.PlayerInputSelectFeatureEvent;
import dot.events.PlayerInputTalkSpecificEvent;
import dot.interaction.dialog.TownDialogService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.eventbus.EventBus;
import dalrovel.pathfinding.Path;

public class HandlePathEnded implements StartTurnAction {

    private final GameContextService service;

    public HandlePathEnded(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(StartTurnContext context) {
        if (context.stopMovementProcessing) return;

        Path.Step nextPathStep = context.nextPathStep;

        var pathExists = nextPathStep != null;
        if (pathExists) return;

        // If we ended on an entity, then try to use it.
        var endPathType = getPathEnd(service);
        finishPath(service, context, endPathType);
    }

    /**
     * The checks run in a fixed order, so a feature wins over dialog and a dialog-friendly
     * creature yields Dialog rather than Attack; any entity matching none of them gives None.
     */
    public static PathEnd getPathEnd(GameContextService service) {
        var playerMovementService = service.playerMovementService;
        var townDialogService = service.townDialogService;

        var endPathUseEntity = playerMovementService.endPathUseEntity;

        if (endPathUseEntity == null) return PathEnd.None;

        if (endPathUseEntity.isFeature()) {
            return PathEnd.Feature;
        }

        if (townDialogService.isDialogFriendly(endPathUseEntity)) {
            return PathEnd.Dialog;
        }

        if (endPathUseEntity.isCreature()) {
            return PathEnd.Attack;
        }

        return PathEnd.None;
    }

    public static void finishPath(GameContextService service, StartTurnContext context, PathEnd pathEnd) {
        var playerMovementService = service.playerMovementService;
        var playerStateService = service.playerStateService;
        var player = service.player;

        // Kept in a local because the field is cleared below, before the events fire.
        var endPathUseEntity = playerMovementService.endPathUseEntity;

        // Clear the path target so it is only used once.
        playerMovementService.endPathUseEntity = null;
        playerStateService.setState(PlayerState.Waiting);

        context.stopMovementProcessing = true;

        // Use our usual input pipeline.
        switch (pathEnd) {
            case Feature:
                EventBus.fire(new PlayerInputSelectFeatureEvent(endPathUseEntity));
                break;
            case Dialog:
                // Only talk when adjacent.
                if (endPathUseEntity.lineDistanceTo(player) <= 1) {
                    EventBus.fire(new PlayerInputTalkSpecificEvent(endPathUseEntity));
                }
                break;
            case Attack:
                // Recheck our range since it's possible that the enemy is now out of range.
                var attackrange = player.statsComponent.getTotal(DefinedStatModifiers.Range);

                // Example: with a total Range of 1 and the target two tiles away, no attack fires,
                // but the player is still back in Waiting.
                if (endPathUseEntity.lineDistanceTo(player) <= attackrange) {
                    EventBus.fire(new PlayerInputAttackEntityEvent(endPathUseEntity));
                }
                break;
        }
    }
}
