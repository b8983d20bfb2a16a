package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputPickupFeatureEvent;
import dot.events.PlayerInputPickupItemsEvent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.playerstate.PlayerState;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Gets items near the player.
 */
public class PlayerGetsNearbyItems implements IConsumes<PlayerInputPickupItemsEvent>, ISubscribes {

    private static final long serialVersionUID = -5667410296892137752L;

    // Provides references to services, queries, etc.
    private GameContextService service;

    /**
     * The service object is kept for the lifetime of this handler. Its members are read on each
     * event rather than cached.
     */
    public PlayerGetsNearbyItems(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerInputPickupItemsEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputPickupItemsEvent event) {
        var playerMovementService = service.playerMovementService;
        var playerStateService = service.playerStateService;
        var highlightPathService = service.highlightPathService;
        var mapRegionService = service.mapRegionService;
        var tileInputRequestService = service.tileInputRequestService;
        var player = service.player;

        if (playerMovementService.isMovementDisabled()) {
            return;
        }

        if (playerStateService.getState() != PlayerState.Waiting) {
            return;
        }

        // This handler also disables highlighting while a choice is open, so repeated presses
        // during that selection are ignored.
        if (highlightPathService.highlightDisabled) {
            return;
        }

        // Stop if player interaction is disabled
        if (player.statsComponent.getTotal(DefinedStatModifiers.InteractionDisabled) > 0d) {
            return;
        }

        // Look for neighboring features that hold or are items
        MapPosition playerPosition = player.getMapPosition();
        // Radius 1 covers the surrounding cells. A diagonal neighbour lies about 1.41 away in a
        // straight line and fails the distance filter, leaving the own cell and the four
        // orthogonal neighbours.
        ArrayList<Entity> nearbyEntities = mapRegionService.getNearbyEntities(playerPosition, 1).stream()
                .filter(x -> x.featureComponent != null)
                // Can't be furthest cell diagonal
                .filter(x -> x.lineDistanceTo(player) <= 1d)
                // Can get items from it
                .filter(x -> canGetItems(x) || x.canPickUp())
                // Result
                .collect(Utils.toArrayList());

        // If nothing is nearby, do nothing
        if (nearbyEntities.isEmpty()) {
            return;
        }

        // If single item nearby, use
        if (nearbyEntities.size() == 1) {
            // A single candidate is used at once, with no selection prompt.
            var selected = nearbyEntities.get(0);

            initiateGetAction(selected);
            return;
        }

        // Otherwise, select which item to get
        highlightPathService.clearHighlightPath();
        highlightPathService.disableHighlighting();
        // Only the first chosen target is used.
        tileInputRequestService.selectKeyboardCustomTile((position, result) -> {
            var first = result.targets.targets.get(0);
            initiateGetAction(first.entity);
        }, nearbyEntities, "pickup");

    }

    /**
     * Loot or storage wins over pickup: an entity that qualifies for both is opened by
     * initiateGetAction rather than picked up.
     */
    public boolean canGetItems(Entity entity) {
        boolean result = // Entity contains loot
                (entity.containsLootComponent != null)
                        // Or it opens storage
                        || service.nearbyStorageService.opensStorage(entity);

        return result;
    }

    /**
     * Gets items from an entity near the player, or picks the entity up.
     * 
     * @param entity
     */
    public void initiateGetAction(Entity entity) {

        // If items can be taken from the entity
        if (canGetItems(entity)) {
            // Use entity to get items
            EventBus.fire(new PlayerInputUseFeatureEvent(entity));
            return;
        }

        // If the item can be picked up, pick up
        if (entity.canPickUp()) {
            EventBus.fire(new PlayerInputPickupFeatureEvent(entity));
            return;
        }

    }
}
