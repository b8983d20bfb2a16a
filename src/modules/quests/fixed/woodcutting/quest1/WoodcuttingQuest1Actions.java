/*
 * Holds the commands that change the oak quest's state: reading and storing its shared context in
 * global data under the quest key, lending the hatchet, and the two turn-in outcomes. Each turn-in
 * command removes a fixed amount of oak, marks the context completed, pays gold, writes the
 * closing log entry, completes the quest, then sets up the follow-up quest offer. The commands are
 * returned as lambdas, so nothing happens until a dialog or offer calls execute. They act on the
 * context instance captured when they were built.
 */
package modules.quests.fixed.woodcutting.quest1;

import dot.GameContextService;
import dot.interaction.notification.NotificationType;

import dalrovel.ICommand;
import dalrovel.Utils;

import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Actions;
import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Context;
import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Offer;

public class WoodcuttingQuest1Actions {

	/**
	 * Returns null when nothing has been stored under the key yet; the turn-in dialog relies on
	 * that null to hide itself.
	 */
	public static WoodcuttingQuest1Context getQuestContext() {
		GameContextService s = GameContextService.serviceLocator;
	    return s.globalDataService.getData(WoodcuttingQuest1Context.QUEST_KEY, WoodcuttingQuest1Context.class);
	}
	
	public static void setQuestContext(WoodcuttingQuest1Context questContext) {
		GameContextService s = GameContextService.serviceLocator;
	    s.globalDataService.setData(WoodcuttingQuest1Context.QUEST_KEY, questContext);
	}
	 
	public static ICommand lendHatchet(WoodcuttingQuest1Context questContext) {
		return () -> {
			// The flag limits the loan to once per context, so running the command again adds no
			// second hatchet.
			if (questContext.hatchetLoaned) {
				return;
			}
			GameContextService s = GameContextService.serviceLocator;
			s.playerInventory.addItem(WoodcuttingQuest1Context.LOANED_AXE_KEY, 1);
			questContext.hatchetLoaned = true;
			s.notificationService.addMessage(GameContextService.L("Received Simple Hatchet"), NotificationType.Standard);
		};
	}

	public static ICommand completeQuestPathA(WoodcuttingQuest1Context questContext) {
		return () -> {
			GameContextService s = GameContextService.serviceLocator;
			// Precondition: the player holds at least 25 oak; the turn-in dialog routes here only
			// after counting that many.
			s.playerInventory.removeItem(WoodcuttingQuest1Context.ITEM_KEY, WoodcuttingQuest1Context.AMOUNT_GENEROUS);
			questContext.gavePathA = true;
			questContext.completed = true;
			giveRewardsPathA(questContext);
			createQuest2Offer(questContext);
		};
	}

	public static ICommand completeQuestPathB(WoodcuttingQuest1Context questContext) {
		return () -> {
			GameContextService s = GameContextService.serviceLocator;
			s.playerInventory.removeItem(WoodcuttingQuest1Context.ITEM_KEY, WoodcuttingQuest1Context.AMOUNT_MODEST);
			questContext.gavePathA = false;
			questContext.completed = true;
			giveRewardsPathB(questContext);
			createQuest2Offer(questContext);
		};
	}

	private static void giveRewardsPathA(WoodcuttingQuest1Context questContext) {
		GameContextService s = GameContextService.serviceLocator;
		s.playerInventory.addItem("gold", questContext.rewardGold);
	    s.questService.updateLog(
				questContext.quest,
				WoodcuttingQuest1Log.completeQuestLog(questContext));
		s.questService.completeQuest(questContext.quest, 100, 8);
	}

	private static void giveRewardsPathB(WoodcuttingQuest1Context questContext) {
		GameContextService s = GameContextService.serviceLocator;
		// Path B does not use the stored rewardGold; it draws its pay fresh between 70 and 100,
		// against the 320 to 400 range behind path A.
		int pay = Utils.randInt(70, 100);
		s.playerInventory.addItem("gold", pay);
	    s.questService.updateLog(
				questContext.quest,
				WoodcuttingQuest1Log.completeQuestLog(questContext));
		s.questService.completeQuest(questContext.quest, 50, 4);
	}

	private static void createQuest2Offer(WoodcuttingQuest1Context questContext) {
		GameContextService s = GameContextService.serviceLocator;
		WoodcuttingQuest2Context quest2Context = WoodcuttingQuest2Actions.getQuestContext();
		// Stops if a follow-up context already exists, so repeat calls add no second offer. The
		// context is stored before the offer is added, which keeps this check effective.
		if (quest2Context != null) {
			return;
		}
		quest2Context = WoodcuttingQuest2Actions.createQuestContext(questContext);
		WoodcuttingQuest2Actions.setQuestContext(quest2Context);
		WoodcuttingQuest2Offer quest2Offer = new WoodcuttingQuest2Offer(quest2Context);
		s.questService.questOffers.add(quest2Offer);
	}

}
