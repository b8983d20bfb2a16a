/*
 * Builds the event consumers that keep the inventory side pane in step with game events. Each
 * static factory takes the pane and returns a consumer that captures it. Nearly every consumer
 * queues a redraw of that pane under the "Inventory" key. Several first call recalculateWeight on
 * the player inventory, which they reach through the pane's service. Two consumers redraw only
 * when a check passes, one refreshes just the main-hand item, and one forwards favourite input to
 * the pane without redrawing.
 */
package dot.gui.sidepanes.inventory;

import dot.combat.events.PlayerPoisonClearedEvent;
import dot.data.enchantments.events.EnchantmentLearnedEvent;
import dot.data.events.PlayerReadsUnreadBookEvent;
import dot.data.items.ItemInteractionService;
import dot.events.InventoryItemIdentifiedEvent;
import dot.events.InventoryItemRemovedEvent;
import dot.events.ItemFavoriteStateChangeEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerAcceptTradeEvent;
import dot.events.PlayerDroppedItemEvent;
import dot.events.PlayerInputFavoriteItemEvent;
import dot.events.PlayerInputSortChangedEvent;
import dot.events.PlayerStudyCancelEvent;
import dot.events.PlayerStudyStartEvent;
import dot.interaction.attack.PlayerAttackAnimationCompleteEvent;
import dot.interaction.bolster.events.PlayerBolsteredItemEvent;
import dot.interaction.enchantments.events.PlayerItemDechantedEvent;
import dot.interaction.enchantments.events.PlayerItemEnchantedEvent;
import dot.interaction.events.AlternativeItemRemovedEvent;
import dot.interaction.events.ItemDamagedEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.repair.events.PlayerRepairedItemEvent;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.items.events.PlayerPoisonAppliedEvent;
import dot.render.RedrawQueue;

import modules.core.events.PlayerItemCursedEvent;

public class InventoryPaneInteraction
{

    /**
     * Study cancel recalculates weight before queuing the redraw. Whenever the queued redraw runs,
     * the pane therefore reads the recalculated total rather than the earlier value.
     */
    public static IConsumes<PlayerStudyCancelEvent> playerStudyCancel(final InventoryPane parent) {
        return new IConsumes<PlayerStudyCancelEvent>() {
            @Override
            public void consumeEvent(PlayerStudyCancelEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * Mirrors the cancel handler: starting study also recalculates weight ahead of the redraw, so
     * both study transitions leave the total current.
     */
    public static IConsumes<PlayerStudyStartEvent> playerStudyStart(final InventoryPane parent)
    {
        return new IConsumes<PlayerStudyStartEvent>()
        {
            @Override
            public void consumeEvent(PlayerStudyStartEvent event)
            {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * Enchanting only queues a redraw. No weight recalculation is done here, unlike the bolster
     * and repair handlers below.
     */
    public static IConsumes<PlayerItemEnchantedEvent> playerItemEnchanted(final InventoryPane parent)
    {
        return new IConsumes<PlayerItemEnchantedEvent>()
        {
            @Override
            public void consumeEvent(PlayerItemEnchantedEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<PlayerItemDechantedEvent> playerItemDechanted(final InventoryPane parent)
    {
        // Written as a lambda, which compiles because IConsumes has a single abstract method. It
        // behaves like the enchanted handler: a redraw with no weight recalculation.
        return event -> RedrawQueue.add("Inventory", parent);
    }

    /**
     * Learning an ability uses the recalculate-then-redraw order, the same as the study handlers.
     */
    public static IConsumes<PlayerAbilityLearnedEvent> playerAbilityLearned(final InventoryPane parent) {
        return new IConsumes<PlayerAbilityLearnedEvent>() {
            @Override
            public void consumeEvent(PlayerAbilityLearnedEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }


    /**
     * Cursing an item also recalculates weight before the redraw is queued.
     */
    public static IConsumes<PlayerItemCursedEvent> playerItemCursedEvent(final InventoryPane parent) {
        return new IConsumes<PlayerItemCursedEvent>() {
            @Override
            public void consumeEvent(PlayerItemCursedEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }
    /**
     * After an accepted trade the total is recalculated first, so the queued redraw sees the
     * post-trade weight.
     */
    public static IConsumes<PlayerAcceptTradeEvent> playerAcceptTradeEvent(final InventoryPane parent) {
        return new IConsumes<PlayerAcceptTradeEvent>() {
            @Override
            public void consumeEvent(PlayerAcceptTradeEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * Bolstering here, and repairing in the next factory, both recalculate weight and then queue
     * the redraw.
     */
    public static IConsumes<PlayerBolsteredItemEvent> playerBolsteredItem(final InventoryPane parent) {
        return new IConsumes<PlayerBolsteredItemEvent>() {
            @Override
            public void consumeEvent(PlayerBolsteredItemEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<PlayerRepairedItemEvent> playerRepairedItem(final InventoryPane parent) {
        return new IConsumes<PlayerRepairedItemEvent>() {
            @Override
            public void consumeEvent(PlayerRepairedItemEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }



    /**
     * Item removal recalculates weight before redrawing, so the redraw reads the total without the
     * removed item.
     */
    public static IConsumes<InventoryItemRemovedEvent> inventoryItemRemovedEvent(final InventoryPane parent) {
        return new IConsumes<InventoryItemRemovedEvent>() {
            @Override
            public void consumeEvent(InventoryItemRemovedEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * Identification follows the same two steps as removal: recalculate weight, then queue the
     * redraw.
     */
    public static IConsumes<InventoryItemIdentifiedEvent> inventoryItemIdentified(final InventoryPane parent) {
        return new IConsumes<InventoryItemIdentifiedEvent>() {
            @Override
            public void consumeEvent(InventoryItemIdentifiedEvent event) {
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<PlayerReadsUnreadBookEvent> playerReadsUnreadBook(final InventoryPane parent) {
        return new IConsumes<PlayerReadsUnreadBookEvent>() {
            @Override
            public void consumeEvent(PlayerReadsUnreadBookEvent event) {
                PlayerInventory playerInventory = parent.service.playerInventory;
                // The book is looked up in the player inventory by its key. A book that is not
                // held there queues no redraw, so reading it leaves this pane untouched.
                if (playerInventory.hasItem(event.bookKey)) {
                    RedrawQueue.add("Inventory", parent);
                }
            }
        };
    }

    public static IConsumes<EnchantmentLearnedEvent> enchantmentLearned(final InventoryPane parent) {
        return event -> {
            ItemInteractionService itemInteractionService = parent.service.itemInteractionService;
            // The boolean from refreshInventoryItemRead gates the redraw. On false nothing is
            // queued, so a learned enchantment that changes nothing costs no repaint.
            boolean didChange = itemInteractionService.refreshInventoryItemRead();
            if (didChange) {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<PlayerAttackAnimationCompleteEvent> redrawEquippedWeapon(final InventoryPane parent)
    {
        return new IConsumes<PlayerAttackAnimationCompleteEvent>()
        {
            @Override
            public void consumeEvent(PlayerAttackAnimationCompleteEvent event)
            {
                // Instead of queuing a redraw of the whole pane, the end of an attack animation
                // only asks the pane to refresh its main-hand item.
                parent.refreshMainHandItem();
            }
        };
    }

    /**
     * Item damage only queues a redraw. The unequip, poison, equip, consume, drop, pick-up,
     * alternative-removal and sort-change handlers below have the same single-step body.
     */
    public static IConsumes<ItemDamagedEvent> itemDamagedEvent(final InventoryPane parent)
    {
        return new IConsumes<ItemDamagedEvent>()
        {
            @Override
            public void consumeEvent(ItemDamagedEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<ItemUnequipEvent> itemUnequip(final InventoryPane parent)
    {
        return new IConsumes<ItemUnequipEvent>()
        {
            @Override
            public void consumeEvent(ItemUnequipEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * Poison being applied, and cleared in the next factory, only redraws. No weight recalculation
     * is made for either.
     */
    public static IConsumes<PlayerPoisonAppliedEvent> poisonApplied(final InventoryPane parent)
    {
        return new IConsumes<PlayerPoisonAppliedEvent>()
        {
            @Override
            public void consumeEvent(PlayerPoisonAppliedEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<PlayerPoisonClearedEvent> poisonCleared(final InventoryPane parent)
    {
        return new IConsumes<PlayerPoisonClearedEvent>()
        {
            @Override
            public void consumeEvent(PlayerPoisonClearedEvent event)
            {

                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<ItemEquipEvent> itemEquip(final InventoryPane parent)
    {
        return new IConsumes<ItemEquipEvent>()
        {
            @Override
            public void consumeEvent(ItemEquipEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<PlayerConsumedItemEvent> itemConsumed(final InventoryPane parent)
    {
        return new IConsumes<PlayerConsumedItemEvent>()
        {
            @Override
            public void consumeEvent(PlayerConsumedItemEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * Dropping and picking up items only redraw here. Neither calls recalculateWeight, unlike
     * inventoryItemRemovedEvent above.
     */
    public static IConsumes<PlayerDroppedItemEvent> itemDropped(final InventoryPane parent)
    {
        return new IConsumes<PlayerDroppedItemEvent>()
        {
            @Override
            public void consumeEvent(PlayerDroppedItemEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<ItemPickedUpEvent> itemPickedUp(final InventoryPane parent)
    {
        return new IConsumes<ItemPickedUpEvent>()
        {
            @Override
            public void consumeEvent(ItemPickedUpEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<AlternativeItemRemovedEvent> alternativeItemRemoved(final InventoryPane parent)
    {
        return new IConsumes<AlternativeItemRemovedEvent>()
        {
            @Override
            public void consumeEvent(AlternativeItemRemovedEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    /**
     * A sort change only queues a redraw; no reordering happens in this consumer.
     */
    public static IConsumes<PlayerInputSortChangedEvent> playerInputSortChanged(final InventoryPane parent)
    {
        return new IConsumes<PlayerInputSortChangedEvent>()
        {
            @Override
            public void consumeEvent(PlayerInputSortChangedEvent event)
            {
                RedrawQueue.add("Inventory", parent);
            }
        };
    }

    public static IConsumes<ItemFavoriteStateChangeEvent> itemFavoriteStateChange(final InventoryPane parent)
    {
        return new IConsumes<ItemFavoriteStateChangeEvent>()
        {
            @Override
            public void consumeEvent(ItemFavoriteStateChangeEvent event)
            {
                // A favourite-state change recalculates weight before redrawing, the same order
                // the study, trade and removal handlers use.
                parent.service.playerInventory.recalculateWeight();
                RedrawQueue.add("Inventory", parent);
            }
        };
    }


    public static IConsumes<PlayerInputFavoriteItemEvent> playerInputFavoriteItem(final InventoryPane parent)
    {
        return new IConsumes<PlayerInputFavoriteItemEvent>()
        {
            @Override
            public void consumeEvent(PlayerInputFavoriteItemEvent event)
            {
                // Forwards the input to the pane's favoriteItem. This consumer itself neither
                // recalculates weight nor queues a redraw.
                parent.favoriteItem();
            }
        };
    }

}
