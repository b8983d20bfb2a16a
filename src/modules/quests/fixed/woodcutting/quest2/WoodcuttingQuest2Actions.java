/*
 * Holds the static actions for the second woodcutting quest. Its context lives in the global data
 * store under the quest key, so getQuestContext and setQuestContext give every caller the same
 * shared state, and createQuestContext seeds it from the first quest's town and NPC fields. Each
 * completion command takes ironwood from the player, marks the context completed, pays that path's
 * rewards and closes the quest, then tries to upgrade the NPC's shop and to offer the third quest.
 * The shop upgrade and the third-quest offer each check existing state first, so repeating them
 * adds nothing.
 */
package modules.quests.fixed.woodcutting.quest2;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.data.shops.ShopService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.enchantments.EnchantingService;
import dot.items.PlayerInventory;
import dot.quests.QuestService;
import dot.services.data.GlobalDataService;

import dalrovel.ICommand;
import dalrovel.Utils;

import modules.quests.fixed.woodcutting.WoodcuttingTownZone;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Actions;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Context;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Offer;

public class WoodcuttingQuest2Actions
{
    public static WoodcuttingQuest2Context getQuestContext()
    {
        final GameContextService gs = GameContextService.serviceLocator;
        final GlobalDataService globalDataService = gs.globalDataService;
        // Reads from the shared store rather than a field, so callers see the context last stored
        // under this key by setQuestContext.
        WoodcuttingQuest2Context result = globalDataService
                .getData(WoodcuttingQuest2Context.QUEST_KEY, WoodcuttingQuest2Context.class);
        return result;
    }
    
    public static void setQuestContext(WoodcuttingQuest2Context questContext)
    {
        final GameContextService gs = GameContextService.serviceLocator;
        final GlobalDataService globalDataService = gs.globalDataService;
        globalDataService.setData(WoodcuttingQuest2Context.QUEST_KEY, questContext);
    }
    
    public static WoodcuttingQuest2Context createQuestContext(WoodcuttingQuest1Context quest1Context)
    {
        WoodcuttingQuest2Context questContext = new WoodcuttingQuest2Context();
        // Only the zone id goes through WoodcuttingTownZone.resolve; the other fields are copied
        // as they are, so quest 2 takes place in the same town with the same NPC as quest 1.
        questContext.townZoneId = WoodcuttingTownZone.resolve(quest1Context.townZoneId);
        questContext.townEntityId = quest1Context.townEntityId;
        questContext.npcEntityId = quest1Context.npcEntityId;
        questContext.townName = quest1Context.townName;
        questContext.townNameText = quest1Context.townNameText;
        questContext.npcName = quest1Context.npcName;
        questContext.npcNameText = quest1Context.npcNameText;
        return questContext;
    }
    
    public static ICommand completeQuestPathA(WoodcuttingQuest2Context questContext)
    {
        // The command is deferred: nothing happens until it runs, and the captured context object
        // is then changed in place.
        return () -> {
            final GameContextService gs = GameContextService.serviceLocator;
            final PlayerInventory playerInventory = gs.playerInventory;
            
            // Path A takes the larger amount, AMOUNT_GENEROUS (15) ironwood, and leads to the
            // richer reward.
            playerInventory.removeItem(WoodcuttingQuest2Context.ITEM_KEY,
                    WoodcuttingQuest2Context.AMOUNT_GENEROUS);
            
            questContext.gavePathA = true;
            questContext.completed = true;
            
            giveRewardsPathA(questContext);
            // Both paths run the shop upgrade and the quest 3 offer after their own rewards.
            upgradeShop(questContext);
            createQuest3Offer(questContext);
        };
    }
    
    public static ICommand completeQuestPathB(WoodcuttingQuest2Context questContext)
    {
        return () -> {
            final GameContextService gs = GameContextService.serviceLocator;
            final PlayerInventory playerInventory = gs.playerInventory;
            
            // Path B takes only AMOUNT_MODEST (5) ironwood.
            playerInventory.removeItem(WoodcuttingQuest2Context.ITEM_KEY,
                    WoodcuttingQuest2Context.AMOUNT_MODEST);
            
            questContext.gavePathA = false;
            questContext.completed = true;
            
            giveRewardsPathB(questContext);
            upgradeShop(questContext);
            createQuest3Offer(questContext);
        };
    }
    
    /**
     * Pays the rewardGold value fixed when the context was built, the same value the offer copies
     * for its reward text, then gives the ring, writes the full completion log entry and completes
     * the quest.
     */
    private static void giveRewardsPathA(WoodcuttingQuest2Context questContext)
    {
        final GameContextService gs = GameContextService.serviceLocator;
        final QuestService questService = gs.questService;
        final PlayerInventory playerInventory = gs.playerInventory;
        
        // Give gold
        playerInventory.addItem("gold", questContext.rewardGold);
        
        // Give enchanted ring
        giveRing();
        
        questService.updateLog(questContext.quest,
                WoodcuttingQuest2Log.completeQuestLog(questContext));
        
        // Path A passes 150 and 11 here, against 75 and 6 on path B.
        questService.completeQuest(questContext.quest, 150, 11);
    }
    
    private static void giveRewardsPathB(WoodcuttingQuest2Context questContext)
    {
        final GameContextService gs = GameContextService.serviceLocator;
        final QuestService questService = gs.questService;
        final PlayerInventory playerInventory = gs.playerInventory;
        
        // Give modest gold
        int goldReward = Utils.randInt(120, 160);
        // This gold is rolled fresh at completion with Utils.randInt(120, 160) and does not use
        // the context's rewardGold.
        playerInventory.addItem("gold", goldReward);
        
        questService.updateLog(questContext.quest,
                WoodcuttingQuest2Log.completeQuestLogModest(questContext));
        
        questService.completeQuest(questContext.quest, 75, 6);
    }
    
    private static void giveRing()
    {
        final GameContextService gs = GameContextService.serviceLocator;
        final PlayerInventory playerInventory = gs.playerInventory;
        final EnchantingService enchantingService = gs.enchantingService;
        
        ItemData itemData = ItemBank.instance.getSafe(WoodcuttingQuest2Context.REWARD_RING_KEY);
        // A missing ring definition is only logged; giveRewardsPathA still goes on to write the
        // log and complete the quest.
        if (itemData == null)
        {
            Logger.information("Failed to find " + WoodcuttingQuest2Context.REWARD_RING_KEY + ".");
            return;
        }
        
        ItemStack itemStack = new ItemStack(itemData, 1);
        
        // Apply random enchantment to the ring
        enchantingService.applyRandomEnchantment(itemStack, false);
        
        playerInventory.addItem(itemStack, true);
    }
    
    private static void upgradeShop(WoodcuttingQuest2Context questContext)
    {
        // The flag makes the upgrade happen at most once per context, even though both completion
        // paths call this method.
        if (questContext.shopUpgraded)
        {
            return;
        }
        
        final GameContextService gs = GameContextService.serviceLocator;
        final ShopService shopService = gs.shopService;
        
        // Find Gidley's entity
        Entity npcEntity = EntityManager.instance.getEntity(questContext.npcEntityId);
        // Each missing link in the chain (NPC entity, its shop key, shop entity, inventory,
        // upgraded definition) returns early without setting shopUpgraded, so a later call can try
        // again.
        if (npcEntity == null)
        {
            Logger.information(
                    "Failed to find Gidley, entity " + questContext.npcEntityId + ".");
            return;
        }
        
        if (npcEntity.npcComponent == null || npcEntity.npcComponent.shopKey == null)
        {
            Logger.information("Gidley has no shop to upgrade.");
            return;
        }
        
        // Find the existing shop entity
        Entity shopEntity = findShopEntity(npcEntity.npcComponent.shopKey);
        if (shopEntity == null)
        {
            Logger.information("Failed to find Gidley's shop entity.");
            return;
        }
        
        // Get the inventory from the existing shop
        ShopInventory shopInventory = shopEntity.shopComponent.inventory;
        if (shopInventory == null)
        {
            Logger.information("Gidley's shop has no inventory to upgrade.");
            return;
        }
        
        // Load the upgraded shop definition
        Shop upgradedShopDefinition = ShopBank.instance.getSafeWithWarning(WoodcuttingQuest2Context.SHOP_KEY_UPGRADED);
        if (upgradedShopDefinition == null)
        {
            return;
        }
        
        // Switch to the new shop definition
        shopInventory.shop = upgradedShopDefinition;
        
        // Take the desired currency from the upgraded shop
        shopInventory.desiredCurrency = upgradedShopDefinition.currencyAmount;
        
        // Re-initialize the shop with the new definition
        shopService.initializeShop(shopInventory);
        
        // Set only once every step above has succeeded.
        questContext.shopUpgraded = true;
    }
    
    private static Entity findShopEntity(String shopKey)
    {
        // Linear scan of all entities returning the first shop whose key matches, or null.
        // Entities without a shop component are filtered out first so the key check never reads a
        // null component; shopKey must be non-null since equals is called on it, which the
        // caller's check ensures.
        return EntityManager.instance.getEntities().stream()
                .filter(x -> x.shopComponent != null)
                .filter(x -> shopKey.equals(x.shopComponent.shopKey))
                .findFirst()
                .orElse(null);
    }
    
    private static void createQuest3Offer(WoodcuttingQuest2Context questContext)
    {
        final GameContextService gs = GameContextService.serviceLocator;
        final QuestService questService = gs.questService;
    
        WoodcuttingQuest3Context quest3Context = WoodcuttingQuest3Actions.getQuestContext();
        // An existing context is taken to mean the offer was already made, since this method
        // stores the context and adds the offer together; returning here avoids a duplicate offer.
        if (quest3Context != null)
        {
            // Quest 3 context already exists, nothing to do
            return;
        }
        
        // Create quest 3 context and make it the global var
        quest3Context = WoodcuttingQuest3Actions.createQuestContext(questContext);
        // Stored globally before the offer is built, so WoodcuttingQuest3Actions.getQuestContext
        // finds it afterwards.
        WoodcuttingQuest3Actions.setQuestContext(quest3Context);
        
        WoodcuttingQuest3Offer offer = new WoodcuttingQuest3Offer(quest3Context);
        questService.questOffers.add(offer);
    }
}
