/*
 * Static helpers for the bloodwood quest. Its context is kept in the global data service under
 * QUEST_KEY and is built from quest 2's context, so the town and NPC carry over. The returned
 * commands run later: the hand-over removes the required bloodwood and advances the quest stage.
 * Collecting the chest marks the quest completed, grants the chest and random gold, gives the NPC
 * an exchange dialog, updates the journal and completes the quest. The exchange trades bloodwood
 * for another chest.
 */
package modules.quests.fixed.woodcutting.quest3;

import dot.GameContextService;
import dot.Logger;
import dot.engine.EntityManager;

import dalrovel.ICommand;
import dalrovel.Utils;

import modules.quests.fixed.woodcutting.WoodcuttingTownZone;
import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Context;

public class WoodcuttingQuest3Actions {

	public static WoodcuttingQuest3Context getQuestContext() {
		
		var context = GameContextService.serviceLocator;
		var globalDataService = context.globalDataService;
		return globalDataService.getData(WoodcuttingQuest3Context.QUEST_KEY, WoodcuttingQuest3Context.class);
	}
	
	public static void setQuestContext(WoodcuttingQuest3Context questContext) {
		
		var context = GameContextService.serviceLocator;
		var globalDataService = context.globalDataService;
		globalDataService.setData(WoodcuttingQuest3Context.QUEST_KEY, questContext);
	}
	
	public static WoodcuttingQuest3Context createQuestContext(WoodcuttingQuest2Context quest2Context) {
		
		var context = new WoodcuttingQuest3Context();
		// Only the zone id goes through WoodcuttingTownZone.resolve. The ids and names are copied
		// as they are, and quest stays null until the offer's createQuest sets it.
		context.townZoneId = WoodcuttingTownZone.resolve(quest2Context.townZoneId);
		context.townEntityId = quest2Context.townEntityId;
		context.npcEntityId = quest2Context.npcEntityId;
		context.townName = quest2Context.townName;
		context.townNameText = quest2Context.townNameText;
		context.npcName = quest2Context.npcName;
		context.npcNameText = quest2Context.npcNameText;
		return context;
	}
	
	public static ICommand handOverBloodwood(WoodcuttingQuest3Context questContext) {
		
		return () -> {
			var context = GameContextService.serviceLocator;
			var questService = context.questService;
			var inventory = context.playerInventory;
			
			// AMOUNT_REQUIRED (2) logs are removed before the quest moves to its next stage.
			inventory.removeItem(WoodcuttingQuest3Context.ITEM_KEY, WoodcuttingQuest3Context.AMOUNT_REQUIRED);
			questService.nextStage(questContext.quest);
		};
	}
	
	public static ICommand collectChest(WoodcuttingQuest3Context questContext) {
		
		return () -> {
			var context = GameContextService.serviceLocator;
			var questService = context.questService;
			var inventory = context.playerInventory;

			// completed is set before the rewards and the quest completion below.
			questContext.completed = true;
			inventory.addItem(WoodcuttingQuest3Context.REWARD_ITEM_KEY, 1);
			
			int minGold = 120;
			int maxGold = 180;
			int goldAmount = Utils.randInt(minGold, maxGold);
			inventory.addItem("gold", goldAmount);
			// This runs before the journal update, and if the NPC lookup fails it only logs, so
			// the rest of the completion still happens.
			addStandingExchange(questContext);
			
			// Update quest journal
			questService.updateLog(questContext.quest, WoodcuttingQuest3Log.completeQuestLog(questContext));
			
			// Complete quest
			int xp = 200;
			// completeQuest is passed 200 xp and 14 stars.
			int stars = 14;
			questService.completeQuest(questContext.quest, xp, stars);
		};
	}
	
	public static ICommand exchangeBloodwood() {
		
		return () -> {
			var context = GameContextService.serviceLocator;
			var inventory = context.playerInventory;
			// No count is checked here, so whatever dialog runs this must first make sure the
			// player holds EXCHANGE_AMOUNT (2) bloodwood.
			inventory.removeItem(WoodcuttingQuest3Context.ITEM_KEY, WoodcuttingQuest3Context.EXCHANGE_AMOUNT);
			inventory.addItem(WoodcuttingQuest3Context.REWARD_ITEM_KEY, 1);
		};
	}
	
	private static void addStandingExchange(WoodcuttingQuest3Context questContext) {
		
		// The NPC is looked up by the context's entity id. A missing entity or a missing npc
		// component is logged and skipped.
		var entity = EntityManager.instance.getEntity(questContext.npcEntityId);
		if (entity == null) {
			
			Logger.information("Failed to find Gidley, entity "+questContext.npcEntityId+".");
			return;
		}
		
		var npc = entity.npcComponent;
		if (entity.npcComponent == null) {
			
			Logger.information("Gidley has no npc component, cannot add the bloodwood exchange.");
			return;
		}
		
		npc.addExtendedDialog(WoodcuttingQuest3Context.EXCHANGE_DIALOG_KEY);
	}
}
