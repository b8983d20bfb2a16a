package dot.interaction.playerworld;

import dot.GameContextService;
import dot.Logger;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerInputAttackEntityEvent;
import dot.events.PlayerInputMoveEvent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.playerstate.PlayerState;
import dot.items.IConsumes;
import dot.tilemap.TileMap;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Moves the player in response to move input.
 */
public class PlayerMovement implements IConsumes<PlayerInputMoveEvent>, ISubscribes {

    private static final long serialVersionUID = -7635116886634844079L;

    // Provides references to services, queries, etc.
    private GameContextService service;

    public PlayerMovement(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputMoveEvent.class, this);
    }

    /**
     * The first three guards print a reason and return. The stat modifier guard also notifies the
     * player and clears the path.
     */
    @Override
    public void consumeEvent(PlayerInputMoveEvent event) {

        var cameraSlideService = service.cameraSlideService;
        var highlightPathService = service.highlightPathService;
        var keyboardInputService = service.keyboardInputService;
        var mapRegionService = service.mapRegionService;
        var movementService = service.movementService;
        var notificationService = service.notificationService;
        var playerMovementService = service.playerMovementService;
        var playerStateService = service.playerStateService;
        var currentZone = service.currentZone;
        var isOverworld = service.isOverworld;
        var player = service.player;

        if (playerMovementService.isMovementDisabled()) {
            System.out.println("Player attempted to move, but movement is system disabled.");
            return;
        }

        // If player is waiting normally ...
        if (playerStateService.getState() != PlayerState.Waiting) {
            System.out.println("Player attempted to move, but not his turn.");
            return;
        }

        if (highlightPathService.highlightDisabled) {
            System.out.println("Player attempted to move, but path highlighting is disabled.");
            return;
        }

        // Standing ground aborts player movement but not pathing
        if (keyboardInputService.isPressed("standGround")) {
            return;
        }

        // Movement disabled by a stat modifier
        StatsComponent statsComponent = player.statsComponent;
        if (statsComponent.getTotal(DefinedStatModifiers.MovementDisabled) > 0d) {
            LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.MovementDisabled);
            if (source == null) {
                source = LocalizableText.T("movement is disabled");
            }
            notificationService.notifyInvalidAction(GameContextService.L(
                    "Cannot move while %1$s. Pass your turn or perform a different action.", source));

            // Abort and clear path
            playerMovementService.clearPathWithCameraReset();
            return;
        }

        // First step in path is the place to move to
        int xPosition = 0;
        int yPosition = 0;
        boolean isLastStep = false;

        boolean isForcePath = keyboardInputService.isPressed("forceMove");
        // Recorded on every attempt that gets this far, including attempts that end early below.
        highlightPathService.isForcedPath = isForcePath;

        if (event.isDirectional) {
            MapPosition position = player.getMapPosition();
            // This may point off the map. Bounds are checked only after feature activation.
            xPosition = position.x + event.direction.xOffset;
            yPosition = position.y + event.direction.yOffset;
        } else {

            if (highlightPathService.highlightPath == null) {
                System.out.println("Player attempted to move, but no path available.");
                return;
            }

            // Get next step
            Path.Step step = highlightPathService.highlightPath.getStep(1);
            // A missing next step clears the path, so the next input does not hit the same empty
            // path.
            if (step == null) {
                System.out.println("Player attempted to move, but path is empty.");
                // Clear path and stop
                highlightPathService.clearHighlightPath();
                return;
            }

            xPosition = step.getX();
            yPosition = step.getY();

            // Set as part of path
            playerMovementService.setPath(highlightPathService.highlightPath);

            // Read after setPath so it refers to the path just assigned.
            isLastStep = playerMovementService.isLastStep();
        }

        // Activate map feature if passable and requested
        if (event.isDirectional) {
            // Only directional moves open doors or use features here. Path moves skip this.
            if (didActivateFeature(xPosition, yPosition)) {
                return;
            }
        }

        TileMap map = currentZone.map;
        MapPosition moveDestination = new MapPosition(xPosition, yPosition);

        // Out of bounds
        boolean moveIsInBounds = map.isInBounds(moveDestination);
        // Destinations just outside the edge may continue. moveIsInBounds guards the occupied
        // lookup, so such a move never indexes the array.
        if (!map.isInBoundsOrOutsideEdge(moveDestination)) {
            return;
        }

        Entity[][] occupied = map.occupied;
        Entity blockingEntity;
        if (moveIsInBounds) {
            blockingEntity = occupied[moveDestination.x][moveDestination.y];
        } else {
            blockingEntity = null;
        }

        // If the player cannot join the battle, do nothing
        if (blockingEntity != null) {
            // Passing true here aborts the whole move, including the swap and attack below.
            if (playerMovementService.cantJoinBattle(blockingEntity, true)) {
                return;
            }
        }

        PlayerMovementService.TryMoveResult triedToMove = PlayerMovementService.TryMoveResult.didNotMove;
        if (blockingEntity != null) {
            if (player.isAligned(blockingEntity)) {
                // Check if entity will move (if not, this implies
                // impassible terrain)
                MapPosition beforePosition = player.getMapPosition();
                // The player's cell is emptied so the ally can step into it. If the ally ends
                // anywhere else, including its own cell, the player is restored and the move is
                // dropped.
                occupied[beforePosition.x][beforePosition.y] = null;
                movementService.tryMove(map, blockingEntity, beforePosition.x, beforePosition.y);

                MapPosition allyPosition = blockingEntity.getMapPosition();
                if (!allyPosition.isEqualTo(beforePosition)) {
                    // Do nothing if cannot move past position
                    occupied[beforePosition.x][beforePosition.y] = player;
                    return;
                }

                // Friendly entity previously occupied, move the player
                triedToMove = playerMovementService.tryMove(moveDestination, isLastStep);
                if (triedToMove.didMove()) {
                    // Move succeeded! Attempt the swap
                    occupied[beforePosition.x][beforePosition.y] = blockingEntity;
                } else {
                    Logger.warning("Aligned entity swap failure.");
                }
            }

        }

        // Also runs when an aligned swap failed, giving a second plain move attempt.
        if (!triedToMove.didMove()) {
            triedToMove = playerMovementService.tryMove(moveDestination, isLastStep);
        }

        // Attack on collision when directional and movement fails
        if (!triedToMove.didMove() && event.isDirectional) {
            List<Entity> entities = mapRegionService.getEntitiesAtPosition(xPosition, yPosition);
            if (entities.size() > 0) {
                // Traps are skipped, so a failed directional move attacks only the first non-trap
                // entity with stats.
                Entity first = entities.stream().filter(x -> x.statsComponent != null)
                        .filter(x -> x.trapComponent == null).findFirst().orElse(null);
                if (first != null) {
                    // Try attacking if there is a creature ...
                    EventBus.fire(new PlayerInputAttackEntityEvent(first));
                    return;
                }
            }
        }

        if (!triedToMove.didMove()) {
            // If blocked for any reason, stop path
            playerMovementService.clearPathWithCameraReset();
            return;
        }

        // Energy is charged only for a completed move.
        playerMovementService.processEnergyCost(triedToMove);

        // Slide camera
        if (isOverworld) {
            cameraSlideService.slideCamera(xPosition, yPosition, 0.7d);
        } else {
            cameraSlideService.slideCamera(xPosition, yPosition);
        }

        // Ready to move
        playerStateService.setState(PlayerState.PlayerMoving);

        // The path stays shown while moving if the setting is enabled
        if (!GameSettings.showPathWhileMoving) {
            // Remove any highlighted cells.
            highlightPathService.clearHighlightPath();
        }

    }

    /**
     * If there is a destination feature that the player may interact with, do so
     * instead of moving. A directional move always activates doors and interactive
     * elements, but not merely selecting destination.
     * 
     * @return If feature was activated.
     */
    private boolean didActivateFeature(int xPosition, int yPosition) {
        // Used only for directional moves. An unblocked destination returns false so the move
        // proceeds normally.
        var mapRegionService = service.mapRegionService;
        var activeMap = service.activeMap;
        var player = service.player;

        if (!activeMap.isBlocked(xPosition, yPosition)) {
            return false;
        }

        // Look for an active feature
        List<Entity> nearbyEntities = mapRegionService.getEntitiesAtPosition(xPosition, yPosition).stream()
                // Must be a feature
                .filter(x -> x.featureComponent != null)
                // Can't be furthest cell diagonal
                .filter(x -> x.lineDistanceTo(player) <= 1d).collect(Collectors.toList());

        // If there is a closed door, use it
        var doorEntity = nearbyEntities.stream().filter(x -> x.doorComponent != null)
                .filter(x -> x.doorComponent.isOpen == false).findFirst().orElse(null);
        // A closed door takes priority over any other interactive feature on the same cell.
        if (doorEntity != null) {
            var selected = doorEntity;

            EventBus.fire(new PlayerInputUseFeatureEvent(selected));
            return true;
        }

        Entity activateEntity = nearbyEntities.stream().filter(x -> x.playerInteractionComponent != null).findFirst()
                .orElse(null);
        if (activateEntity == null) {
            return false;
        }

        EventBus.fire(new PlayerInputUseFeatureEvent(activateEntity));
        return true;
    }

}
