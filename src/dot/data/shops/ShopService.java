/*
 * Builds and maintains a shop's stock, gold and price list against game time, and finds which shop
 * entities in the current zone have an active keeper. initializeShop resets an inventory, rolls
 * its starting gold, queues every item group for restock at tick 0, restocks and then fills the
 * price list. refreshInventory is the later periodic pass: it drops expired stacks, fires due
 * restock entries and drifts gold toward a random target. Restock entries and new stacks are
 * stamped from the current world tick, and gold targets scale by the zone's prosperity read
 * through the shared game context.
 */
package dot.data.shops;

import dot.GameContextService;
import dot.Logger;
import dot.data.OverworldData;
import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTable;
import dot.data.overworld.OverworldLocation;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.services.prosperity.ProsperityService;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ShopService {
    
    private final GameContextService service;
    /**
     * Half-width of the random gold band as a fraction of desired currency: with desiredCurrency
     * 1000 and prosperity ratio 1, targets fall between 850 and 1150.
     */
    private final double goldVariance = 0.15;
    
    public ShopService(GameContextService service) {
        
        this.service = service;
    }
    
    /**
     * The order matters: restock reads the queues that setInitialRestockQueues just created, and
     * prices are added once stock exists. The price list is not cleared here, so entries already
     * in it are kept by setInitialPrices.
     */
    public void initializeShop(ShopInventory inventory) {
        
        inventory.items.clear();
        inventory.queuedRestocks.clear();
        inventory.currencyAvailable = 0;
        inventory.shopVersionId = GameSettings.shopVersionId;
        
        setInitialGold(inventory);
        setInitialRestockQueues(inventory);
        restock(inventory);
        setInitialPrices(inventory);
    }
    
    private void setInitialRestockQueues(ShopInventory inventory) {
        
        for (ShopItemGroup itemGroup : inventory.shop.itemGroups) {
            
            // A requeue time of 0 lets every group restock on the first restock call.
            ShopQueuedRestock newQueuedRestock = new ShopQueuedRestock(0, itemGroup);
            inventory.queuedRestocks.add(newQueuedRestock);
        }
    }
    
    /**
     * Rolls starting gold from the same prosperity-scaled band that refreshGold uses for its
     * target, but assigns it directly instead of drifting toward it. Without a known overworld
     * location the prosperity ratio stays 1.
     */
    private void setInitialGold(ShopInventory inventory) {
        
        WorldTime worldTime = service.worldTime;
        OverworldData overworldData = service.overworldData;
        ProsperityService prosperityService = service.prosperityService;
        
        @SuppressWarnings("unused")
        long currentTime = worldTime.getTimeInTicks();
        // The first gold refresh measures elapsed time from when the shop was initialized.
        inventory.lastCurrencyRefreshTime = currentTime;
        
        OverworldLocation overworldLocation = overworldData.getOverworldLocation(service.currentZone);
        float prosperityRatio = 1f;
        
        if (overworldLocation != null) {
            
            prosperityRatio = prosperityService.getShopGoldRatio(overworldLocation.currentProsperity);
        }
        
        // Math.round then an int cast: desiredCurrency 1000 at ratio 0.5 gives a band of 425 to
        // 575.
        int minDesiredGold = (int) Math.round(inventory.desiredCurrency * (1.0 - goldVariance) * prosperityRatio);
        int maxDesiredGold = (int) Math.round(inventory.desiredCurrency * (1.0 + goldVariance) * prosperityRatio);
        
        inventory.currencyAvailable = Utils.randInt(minDesiredGold, maxDesiredGold);
    }
    
    /**
     * Adds price data for the tradable items of the loot tables, the included items and,
     * unless the buy list is restricted, the rest of the item bank.
     */
    public void setInitialPrices(ShopInventory inventory) {
        
        // Earlier passes win, because an item already in the price list is skipped. A loot-table
        // item keeps its group's modifier even if it also appears in includeItems or the item
        // bank.
        ShopPriceModifier globalPriceModifier = inventory.shop.globalPriceModifier;
        
        for (ShopItemGroup itemGroup : inventory.shop.itemGroups) {
            
            ArrayList<ItemData> itemList = itemGroup.lootTable.getAllPossibleItems();
            ShopPriceModifier priceModifier = itemGroup.priceModifier;
            
            // Groups without their own modifier fall back to the shop-wide one.
            if (priceModifier == null) {
                priceModifier = globalPriceModifier;
            }
            
            for (ItemData item : itemList) {
                
                if (!item.priceDetails.canTrade) {
                    continue;
                }
                
                ShopItemPrice price = inventory.priceList.get(item.key);
                if (price != null) { continue; }
                
                ShopItemPrice shopItemPrice = new ShopItemPrice();
                shopItemPrice.item = item;
                shopItemPrice.setPrice(item, priceModifier);
                inventory.priceList.put(item.key, shopItemPrice);
            }
        }
        
        // Included items use the global modifier and are skipped when they are also listed in
        // excludeItems.
        for (ItemData item : inventory.shop.includeItems) {
            
            if (!item.priceDetails.canTrade || inventory.shop.excludeItems.contains(item))  {
                continue;
            }
            
            ShopItemPrice price = inventory.priceList.get(item.key);
            if (price != null) { continue; }
            
            ShopItemPrice shopItemPrice = new ShopItemPrice();
            shopItemPrice.item = item;
            shopItemPrice.setPrice(item, globalPriceModifier);
            inventory.priceList.put(item.key, shopItemPrice);
        }
        
        // A restricted shop prices only its loot tables and included items, so other items get no
        // price entry.
        if (inventory.shop.restrictedBuyList) { return; }
        
        // put the rest of the item bank into purchasable details
        for (ItemData item : ItemBank.instance.items.values()) {
            
            if (!item.priceDetails.canTrade || inventory.shop.excludeItems.contains(item)) {
                continue;
            }

            ShopItemPrice price = inventory.priceList.get(item.key);
            if (price != null) { continue; }

            ShopItemPrice shopItemPrice = new ShopItemPrice();
            shopItemPrice.item = item;
            shopItemPrice.setPrice(item, globalPriceModifier);
            inventory.priceList.put(item.key, shopItemPrice);
        }
    }
    
    /**
     * Expired stacks are removed before due restocks fire, and gold drifts afterward. The two log
     * messages record a removal without a restock, or the reverse; they change no state.
     */
    public void refreshInventory(ShopInventory inventory) {
        
        boolean didRemove = removeOldItems(inventory);
        boolean didRestock = restock(inventory);
        
        if (didRemove) {
            if (!didRestock) {
                
                Logger.information("Items were removed from shop inventory without a restock event");
            }
        }
        else if (didRestock) {
            
            Logger.information("Shop items were restocked without a removal event");
        }
        
        refreshGold(inventory);
    }
    
    /**
     * Moves this shop's gold toward a randomized desired amount, scaled by local prosperity,
     * at a rate based on elapsed game time. Does nothing until 4 hours have elapsed.
     */
    private void refreshGold(ShopInventory inventory) {
        
        WorldTime worldTime = service.worldTime;
        OverworldData overworldData = service.overworldData;
        ProsperityService prosperityService = service.prosperityService;
        
        long currentTime = worldTime.getTimeInTicks();
        long tickSinceLastRefresh = currentTime - inventory.lastCurrencyRefreshTime;
        
        // Treats 3000 ticks as an hour, so the 4-hour threshold below is 12000 ticks. The early
        // return leaves lastCurrencyRefreshTime untouched, so elapsed time keeps accumulating
        // across calls until the threshold is met.
        double hoursSinceLastRefresh = tickSinceLastRefresh / 3000.0;
        
        if (hoursSinceLastRefresh < 4) { return; } // don't process until 4 hours have elapsed
        
        OverworldLocation overworldLocation = overworldData.getOverworldLocation(service.currentZone);
        float prosperityRatio = 1f;
        
        if (overworldLocation != null) {
            
            prosperityRatio = prosperityService.getShopGoldRatio(overworldLocation.currentProsperity);
        }
        
        int minDesiredGold = (int) Math.round(inventory.desiredCurrency * (1.0 - goldVariance) * prosperityRatio);
        int maxDesiredGold = (int) Math.round(inventory.desiredCurrency * (1.0 + goldVariance) * prosperityRatio);
        
        // A fresh target is rolled on every refresh, so the goal itself moves within the band from
        // call to call.
        int desireGold = Utils.randInt(minDesiredGold, maxDesiredGold);
        int goldDifference = desireGold - inventory.currencyAvailable;
        
        // small differences only reset the refresh timer
        boolean goldUnder5 = Math.abs(goldDifference) <= 5;
        if (goldUnder5) { 
            
            inventory.lastCurrencyRefreshTime = currentTime;
            return; 
        }
        
        // Base drift is 3.1 gold per elapsed hour: 12 hours allow round(37.2) = 37 gold.
        double goldRechargePerHour = 3.1;
        
        // if the shop holds more than its desired gold and prosperity is low,
        // the gold changes ten times faster
        boolean lowGoldLowProsperity = desireGold < inventory.currencyAvailable && prosperityRatio < 1f;
        if (lowGoldLowProsperity) {
            
            // At 31 per hour the same 12 hours allow round(372.0) = 372 gold to drain.
            goldRechargePerHour = goldRechargePerHour * 10;
        }
        
        int maxGoldChange = (int) Math.round(hoursSinceLastRefresh * goldRechargePerHour);
        int goldChange = Math.abs(goldDifference);
        
        // The step never passes the target. With target 1100, current 900 and 12 hours elapsed,
        // the difference of 200 is capped at 37, giving 937.
        if (maxGoldChange < goldChange) {
            
            goldChange = maxGoldChange;
        }
        
        // The timer resets even when the change was capped, so any unused allowance is not carried
        // into the next refresh.
        inventory.lastCurrencyRefreshTime = currentTime;
        
        if (goldDifference < 0) {
            
            inventory.currencyAvailable -= goldChange;
        }
        else {
            
            inventory.currencyAvailable += goldChange;
        }
        
        // Gold is floored at zero whatever the rolled target was.
        if (inventory.currencyAvailable < 0) {
            
            inventory.currencyAvailable = 0;
        }
    }
    
    /**
     * Drops each stack whose removal tick has been reached; removeIf reports whether anything was
     * removed.
     */
    private boolean removeOldItems(ShopInventory inventory) {
        
        WorldTime worldTime = service.worldTime;
        long currentTime = worldTime.getTimeInTicks();
        return inventory.items.removeIf(item -> item.removeDateInTicks <= currentTime);
        
    }
    
    /**
     * Fires each queued entry that is due. The group gets fresh loot, and the entry is replaced by
     * one due a random number of days later, between the group's min and max restock days.
     */
    private boolean restock(ShopInventory inventory) {
        
        WorldTime worldTime = service.worldTime;
        long currentTime = worldTime.getTimeInTicks();
        
        // Replacements are collected here and applied after the loop, so queuedRestocks is not
        // modified while the for-each loop is iterating it.
        ArrayList<ShopQueuedRestock> toRemove = new ArrayList<ShopQueuedRestock>();
        ArrayList<ShopQueuedRestock> toAdd = new ArrayList<ShopQueuedRestock>();
        boolean didRestock = false;
        
        for (ShopQueuedRestock queuedRestock : inventory.queuedRestocks) {
            
            // Only entries at or before the current tick fire. An entry due exactly now fires,
            // matching the removal of its stock.
            if (queuedRestock.requeueTime > currentTime) { continue; }
            
            ShopItemGroup itemGroup = queuedRestock.itemGroup;
            int restockAddAmount = Utils.randInt(itemGroup.minRestockDays, itemGroup.maxRestockDays);
            // Example: 3 days rolled at tick T gives T + daysToTicks(3). That one tick stamps the
            // new stock and sets when the next entry becomes due.
            long restockTime = currentTime + WorldTime.daysToTicks(restockAddAmount);
            
            restockItemGroup(inventory, restockTime, itemGroup);
            
            ShopQueuedRestock newQueuedRestock = new ShopQueuedRestock(restockTime, itemGroup);
            
            didRestock = true;
            
            toRemove.add(queuedRestock);
            toAdd.add(newQueuedRestock);
        }
        
        inventory.queuedRestocks.removeAll(toRemove);
        inventory.queuedRestocks.addAll(toAdd);
        
        return didRestock;
    }
    
    /**
     * Generates one loot roll, merges matching stacks through condenseStack and adds each result
     * as a shop stack tagged with restockTime. The parameter named queuedRestock is the item group
     * itself.
     */
    private void restockItemGroup(ShopInventory inventory, long restockTime, ShopItemGroup queuedRestock) {

        LootTable lootTable = queuedRestock.lootTable;
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        
        ArrayList<ItemStack> lootItems = lootTable.generateLoot();
        itemInteractionService.condenseStack(lootItems);
        
        for (ItemStack lootItem : lootItems) {
            
            ShopItemStack shopItemStack = new ShopItemStack(lootItem, restockTime);
            inventory.addItem(shopItemStack);
        }
    } 
    
    /**
     * Pairs a shop entity with the NPC keeping it; the constructor takes the shop first, then the
     * NPC.
     */
    public static class ActiveShop {
        public Entity npc;
        public Entity shop; 
        
        public ActiveShop(Entity shop, Entity npc){ 
            this.npc = npc;
            this.shop = shop;
        }
    }
    
    /**
     * Returns null, not an empty list, when the current zone has no overworld location, so callers
     * must check for it. An NPC qualifies if it has a shop key, is alive and has an active
     * reference in the location. Each shop entity with an inventory is paired with the first
     * qualifying NPC that shares its key, and shops without such an NPC are dropped.
     */
    public List<ActiveShop> getActiveShopsForCurrentLocation() {
        
        OverworldLocation overworldLocation = service.overworldData.getOverworldLocation(service.currentZone);
        
        if (overworldLocation == null) {
            
            Logger.information("Unable to find overworld location for current settlement.");
            return null;
        }
        
        List<Entity> npcEntities = EntityManager.instance.getEntities().stream()
            .filter(entity -> entity.npcComponent != null)
            .filter(entity -> entity.npcComponent.shopKey != null)
            .filter(entity -> !entity.isDead())
            .filter(entity -> isShopKeeperActive(overworldLocation, entity))
            .collect(Collectors.toList());
        
        List<ActiveShop> shopEntities = EntityManager.instance.getEntities().stream()
        .filter(e -> e.shopComponent != null && e.shopComponent.inventory != null)
        .map(e ->new ActiveShop(e, findNpcByShopKey(npcEntities, e.shopComponent.shopKey)))
        .filter((t) -> t.npc != null)
        .collect(Collectors.toList());
        
        return shopEntities;
    }
    
    /**
     * Linear search; when several NPCs share a key, the first in list order wins.
     */
    private Entity findNpcByShopKey(List<Entity> npcEntities, String shopKey) {
        
        return npcEntities.stream()
            .filter(entity -> shopKey.equals(entity.npcComponent.shopKey))
            .findFirst()
            .orElse(null);

    }
    
    /**
     * True if any reference carrying this NPC's id is not inactive. An NPC the location does not
     * reference at all counts as inactive.
     */
    private boolean isShopKeeperActive(OverworldLocation overworldLocation, Entity npc) {
        
        return overworldLocation.npcReferences
            .stream()
            .filter(npcRef -> npcRef.entityId == npc.Id)
            .anyMatch(npcRef -> !npcRef.isInactive());
    }
}
