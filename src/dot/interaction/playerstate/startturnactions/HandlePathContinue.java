package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.camera.CameraSlideService;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

public class HandlePathContinue implements StartTurnAction {

    private final GameContextService service;

    public HandlePathContinue(GameContextService service) {
        this.service = service;
    }

    /**
     * Takes at most one step along the player's path per turn.
     */
    @Override
    public void execute(StartTurnContext context) {
        var cameraSlideService = service.cameraSlideService;
        var highlightPathService = service.highlightPathService;
        var playerMovementService = service.playerMovementService;
        var playerStateService = service.playerStateService;
        var activeMap = service.activeMap;
        var isOverworld = service.isOverworld;
        var player = service.player;

        // An earlier action, such as mesmerized, movement disabled or a dead player, has already
        // claimed the turn.
        if (context.stopMovementProcessing) return;

        // If we have a path and reach a step, move to that step.
        // Every step might be a turn.
        Path.Step nextPathStep = context.nextPathStep;

        var pathExists = nextPathStep != null;
        if (pathExists == false) return;

        // This is set before any early return, so every outcome below counts as handled and a
        // later HandlePathEnded in the same turn does nothing.
        context.stopMovementProcessing = true;

        // Recalculate the path when heading to a creature.
        // This is only for monsters though, since we don't want to recalculate the path for an exit.
        var endPathuseEntity = playerMovementService.endPathUseEntity;
        // Creatures may move, so the path to them is rebuilt each step; features and exits keep
        // their original path.
        if (endPathuseEntity != null && endPathuseEntity.isCreature()) {
            var newPath = highlightPathService.getPath(endPathuseEntity);
            playerMovementService.setPath(newPath);

            // And now that we're on the new path, get the next step.
            if (newPath != null && newPath.getLength() > 0) {
                // Step 1 is used as the next step. If the new path is null or empty, the step from
                // the context is kept even though the stored path was replaced.
                nextPathStep = newPath.getStep(1);
            }
        }

        var playerLocation = player.getMapPosition();

        activeMap.clearHighlightPath(playerLocation);

        // Make sure we're allowed to keep moving.
        var canSeeHaltingEnemies = context.canSeeHaltingEnemies;
        // A halting enemy in sight cancels the whole path and returns control without moving this
        // turn.
        if (canSeeHaltingEnemies) {
            playerMovementService.clearPathWithCameraReset();
            playerStateService.setState(PlayerState.Waiting);
            return;
        }

        // Find out what we want to do with the entity at the end of our path.
        var pathend = HandlePathEnded.getPathEnd(service);

        // In the case of attacking, stop as soon as the target is within attack range.
        var attackrange = player.statsComponent.getTotal(DefinedStatModifiers.Range);

        // The attack starts once the straight-line distance fits the Range stat. For example, with
        // Range 3 and distance 3 the player attacks without stepping closer.
        var shouldAttack = pathend == PathEnd.Attack && endPathuseEntity != null && player.lineDistanceTo(endPathuseEntity) <= attackrange;

        if (shouldAttack) {
            HandlePathEnded.finishPath(service, context, PathEnd.Attack);
            return;
        }

        // This is read before tryMove so the move knows whether it is the final step.
        var isLastStep = playerMovementService.isLastStep();

        // Get the location from the next step.
        var nextMoveLocation = new MapPosition(nextPathStep.getX(), nextPathStep.getY());

        // Try to move there.
        var triedToMove = playerMovementService.tryMove(nextMoveLocation, isLastStep);

        // If this move failed, then exit my current path.
        if (triedToMove.didMove() == false) {
            // A failed move recentres the camera on the player and returns to Waiting without
            // spending energy. Keep the overworld camera argument in step with the slide below.
            if (isOverworld) {
                cameraSlideService.slideCamera(playerLocation.x, playerLocation.y, 0.7);
            } else {
                cameraSlideService.slideCamera(playerLocation.x, playerLocation.y);
            }

            playerStateService.setState(PlayerState.Waiting);
            return;
        }

        // Move the camera along.
        if (isOverworld) {
            cameraSlideService.slideCamera(nextPathStep.getX(), nextPathStep.getY(), 0.7);
        } else {
            cameraSlideService.slideCamera(nextPathStep.getX(), nextPathStep.getY());
        }

        // And end the turn.
        playerMovementService.processEnergyCost(triedToMove);
        // Energy is charged only for a successful move, and then the state switches to
        // PlayerMoving.
        playerStateService.setState(PlayerState.PlayerMoving);
    }
}
