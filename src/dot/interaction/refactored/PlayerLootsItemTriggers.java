/*
 * When the player loots items, runs each looted item's pickup effects on the player; subscribe()
 * registers it for PlayerLootItemEvent. The effect lists come from each stack's item data and go,
 * with the player entity from GameContextService, to the ImmediateEffectService.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.gui.loot.PlayerLootItemEvent;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class PlayerLootsItemTriggers implements 
        IConsumes<PlayerLootItemEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = -1809278057110572584L;

    private GameContextService service;
    
    public PlayerLootsItemTriggers(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerLootItemEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerLootItemEvent event)
    {
        ImmediateEffectService immediateEffectService = service.immediateEffectService;
        Entity player = service.player;

        // A null item list means nothing to process, so no effects run.
        if (event.lootedItems == null) return;

        for (ItemStack item : event.lootedItems)
        {
            ArrayList<ImmediateEffectReference> pickupEffects = item.itemData.pickupEffects;
            // Stacks whose item data has no pickup effect list are skipped. A non-null list is
            // executed once for each stack in the loot list, in loot order.
            if (pickupEffects != null)
            {
                immediateEffectService.execute(pickupEffects, player);
            }
        }
    }
}
