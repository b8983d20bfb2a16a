/*
 * Builds event consumers that recompute the player's visible entities through the shared
 * PlayerVisionService whenever items are dropped or picked up. Neither consumer reads its event;
 * each only triggers a full refresh.
 */
package dot.visibility;

import dot.GameContextService;
import dot.events.EntityDroppedItemsEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.items.IConsumes;

public class VisibleEntities_Interaction {

    private final GameContextService gameContextService;
    private PlayerVisionService entityVisibilityService;

    public VisibleEntities_Interaction(PlayerVisionService entityVisibilityService, GameContextService gameContextService) {
        this.entityVisibilityService = entityVisibilityService;
        this.gameContextService = gameContextService;
    }

    /**
     * Each call creates a new consumer that captures this instance. The refresh it runs builds a
     * fresh list and replaces the service's list.
     */
    public IConsumes<EntityDroppedItemsEvent> entityDroppedItems(){
        VisibleEntities_Interaction parent = this;
        return new IConsumes<EntityDroppedItemsEvent>() {
            @Override
            public void consumeEvent(EntityDroppedItemsEvent event) {
                parent.entityVisibilityService.refreshVisibleEntities();
            }
        };
    }

    /**
     * Works the same way as entityDroppedItems, but for picked-up items.
     */
    public IConsumes<ItemPickedUpEvent> itemPickedUp(){
        VisibleEntities_Interaction parent = this;
        return new IConsumes<ItemPickedUpEvent>() {
            @Override
            public void consumeEvent(ItemPickedUpEvent event) {
                parent.entityVisibilityService.refreshVisibleEntities();
            }
        };
    }
}
