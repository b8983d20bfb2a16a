/*
 * Keeps the player's inventory-sourced status effects in step with the inventory by rebuilding
 * them whenever an item is picked up or removed. execute turns the event's item into an effect key
 * and passes it to RunnableQueue.addSet under a fixed name, with runExecute as the callback that
 * receives a set of keys. runExecute clears the player's inventory-source icons for those keys and
 * re-adds one effect per counted unit of each matching unequipped item.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.StatusEffectDefinition;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.events.InventoryItemRemovedEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.PlayerInventory;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.runnablequeue.RunnableQueue;

import java.util.Set;

// rebuilds the inventory status effect icons of the affected effect keys (all of them
// when no key is given), so the icon count follows the items left in the inventory
public class RefreshInventoryStatusEffectsIcons implements ISubscribes {

    private static final long serialVersionUID = 7614692129930775593L;

    /**
     * Read only inside runExecute, so the player, inventory and effects service are taken as they
     * are when the queued work runs, not when the event fired.
     */
    private GameContextService service;

    public RefreshInventoryStatusEffectsIcons(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(ItemPickedUpEvent.class, event -> execute(event.item));
        EventBus.subscribe(InventoryItemRemovedEvent.class, event -> execute(event.item));
    }

    /**
     * A null item means every key must be rebuilt; a non-null item whose data has no inventory
     * effect key returns early, since no icon depends on it.
     */
    public void execute(InventoryItem maybeItem) {
        String inventoryEffectKey = maybeItem == null ? null : maybeItem.itemStack.itemData.inventoryStatusEffect;
        if (maybeItem != null && inventoryEffectKey == null)
            return;
        RunnableQueue.addSet("RefreshInventoryStatusEffectsIcons.execute", inventoryEffectKey, this::runExecute);
    }

    public void runExecute(Set<String> inventoryEffectKeySet) {
        PlayerInventory playerInventory = service.playerInventory;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        Entity player = service.player;
        
        // Clearing comes before re-adding so the rebuild replaces the old icons instead of
        // stacking new ones on top of them.
        statusEffectsService.removeInventorySourceWoundIcons(player, inventoryEffectKeySet);

        for (InventoryItem item : playerInventory.items) {
            // Equipped items are skipped and add no inventory-source effect here.
            if (item.isEquipped)
                continue;
            ItemStack itemStack = item.itemStack;
            ItemData itemData = itemStack.itemData;
            String inventoryEffectKey = itemData.inventoryStatusEffect;
            if (inventoryEffectKey == null)
                continue;
            // A null set applies no filter, so items with any effect key are rebuilt.
            if (inventoryEffectKeySet != null && !inventoryEffectKeySet.contains(inventoryEffectKey))
                continue;
            StatusEffectDefinition inventoryEffectDefinition = StatusEffectBank.instance.getSafe(inventoryEffectKey);
            // A key with no definition is logged and skipped, so the remaining items still get
            // their icons.
            if (inventoryEffectDefinition == null) {
                Logger.hiddenWarning("Unable to find '" + inventoryEffectKey + "' status effect.");
                continue;
            }
            // Caps the copy count: with allowMany a stack of 150 gives 99 effects and a stack of 3
            // gives 3; without it a stack of 5 gives 1, and a stack of 0 gives none in either
            // case.
            int amount = inventoryEffectDefinition.allowMany ? Math.min(99, itemStack.amount) : Math.min(1, itemStack.amount);
            for (int i = 0; i < amount; ++i) {
                TurnActiveStatusEffect inventoryEffect = new TurnActiveStatusEffect(inventoryEffectDefinition);
                // Each copy is flagged as coming from the inventory and tagged with its item's
                // key.
                inventoryEffect.isInventorySource = true;
                inventoryEffect.associatedItemKey = itemData.key;
                statusEffectsService.add(player, inventoryEffect);
            }
        }
        
    }

}
