/*
 * Static helpers for the Tangled Web quest: builders for localized log and notification text,
 * lookups of the quest record, the letter item and the state of marauder forts, and the three ways
 * the quest can end. Every helper reaches the game through the static service locator instead of
 * taking a context argument. Each ending loads the saved quest context, removes one letter if the
 * player carries it, grants the stored reward items, completes the quest with wisdom and
 * reputation values that differ per ending, and then appends that ending's log entry.
 */
package modules.quests.fixed.tangledweb;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.SimpleItemStack;
import dot.data.overworld.OverworldLocation;
import dot.quests.data.Quest;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.List;
import java.util.stream.Collectors;

public class TangledWebActions {

	public static LocalizableText returnLetterToCaptainLog() {
		LocalizableText text = LocalizableText.T("I attempted to expose the Governor to the Town Guard Captain, but in the end decided to keep\n" +
				"quiet about what I learned.\n");
		return text;
	}

	public static LocalizableText returnLetterToGovernorLog() {
		return LocalizableText.T("I decided to return the letter to the Governor.");
	}

	public static LocalizableText killAllFortsLog() {
		return LocalizableText.T("I defeated all of the Blackwood Marauder forts, and received a bonus reward for my efforts.\n");
	}

	public static LocalizableText foundLetterQuestLog(TangledWebContext questContext) {
		// %1$s is filled with the quest giver's localized name from the context.
		return LocalizableText.T("I've found the letter. I could read it, or return it directly to %1$s.", questContext.startNpcNameText);
	}

	public static LocalizableText alreadyHaveLetterQuestLog(TangledWebContext questContext) {
		LocalizableText text = LocalizableText.T("I already have found his letter at the Blackwood Marauders hideout. I could read it, or\n" +
				"return it directly to %1$s.\n", questContext.startNpcNameText);
		return text;
	}

	public static LocalizableText readLetterQuestLog(TangledWebContext questContext) {
		LocalizableText text = LocalizableText.T("I've read the letter and discovered the governor's secret alliance with the bandits. I can\n" +
				"choose to return the letter to the governor and ignore what I've learned, or expose the\n" +
				"truth to the town guard captain.\n");
		return text;
	}

	public static LocalizableText alreadyFoundAndReadLetterQuestLog(TangledWebContext questContext) {
		// Two placeholders: %1$s is the quest giver's name and %2$s is the dungeon's name, both
		// taken from the context.
		LocalizableText text = LocalizableText.T("I have already found %1$s's letter at %2$s, and have read it, discovering his alliance with\n" +
				"the Blackwood Marauders. I can choose to return the letter to the governor and ignore what\n" +
				"I've learned, or expose the truth to the town guard captain.\n",
				questContext.startNpcNameText,
				questContext.dungeonLocationNameText);
		return text;
	}

	
	public static LocalizableText foundLetterNotification(TangledWebContext questContext) {
		return LocalizableText.T("I've found %1$s's letter.", questContext.startNpcNameText);
	}

	
	
	/**
	 * Searches active quests first, then completed ones, and returns null if the key is in neither
	 * list.
	 */
	public static Quest getQuest() {
		GameContextService context = GameContextService.serviceLocator;
		Quest quest = context.questService.questsActive.stream().filter(x->x.key.equals(TangledWebContext.QUEST_KEY)).findFirst().orElse(null);
		if(quest != null) {
			return quest;
		}
		quest = context.questService.questsCompleted.stream().filter(x->x.key.equals(TangledWebContext.QUEST_KEY)).findFirst().orElse(null);
		return quest;
	}
	
	public static boolean allFortsDefeated() {
		GameContextService context = GameContextService.serviceLocator;
		// Collects undefeated locations whose dungeon key marks a marauder fort. An empty result
		// means all are cleared, so this is also true when the map has no such forts at all.
		List<OverworldLocation> someUndefeated = context.overworldData.overworldLocations.stream()
				.filter(x->x.dungeon != null)
				.filter(x->StringUtils.isEqual(x.dungeon.key, "blackwood_marauders_standard"))
				.filter(x->x.isDefeated == false)
				.collect(Collectors.toList());
				
		return someUndefeated.isEmpty();
	}

	public static boolean hasLetter() {
		GameContextService context = GameContextService.serviceLocator;
		// Matches on the item data of every inventory stack, so a stack of any size counts.
		return context.playerInventory.items.stream().anyMatch(x->x.itemStack.itemData.is("blackwood_letter"));
	}
	
	public static InventoryItem getLetter() {
		GameContextService context = GameContextService.serviceLocator;
		// Returns the first matching stack, or null when the player lacks the letter.
		return context.playerInventory.items.stream()
				.filter(x->x.itemStack.itemData.is("blackwood_letter"))
				.findFirst()
				.orElse(null);
	}
	
	public static void questSuccessExposeToGuard(Quest quest) {
		GameContextService context = GameContextService.serviceLocator;
		TangledWebContext questContext = TangledWebContext.load(context);
		InventoryItem playersQuestItem = getLetter();
		// When the letter is missing, removal is skipped rather than treated as a failure, and the
		// quest still completes.
		if(playersQuestItem != null) {
			context.playerInventory.removeItem(playersQuestItem.itemStack, 1);
		}
		int wisdomReward = questContext.rewardWisdom;
		// Reputation is fixed at 1 here instead of the stored value; with the builder's wisdom of
		// 80, the stored value would be 11.
		int reputationReward = 1;
		context.worldTime.getTimeInTicks();
		context.playerInventory.addItems(questContext.rewardItems, true);
		context.questService.completeQuest(quest, wisdomReward, reputationReward);
		context.questService.updateLog(quest, returnLetterToCaptainLog());
	}

	
	public static void questSuccessKilledAllBandits(Quest quest) {
		GameContextService context = GameContextService.serviceLocator;
		TangledWebContext questContext = TangledWebContext.load(context);
		InventoryItem playersQuestItem = getLetter();
		if(playersQuestItem != null) {
			context.playerInventory.removeItem(playersQuestItem.itemStack, 1);
		}
		//reward is a lot more
		questContext.rewardItems.add(new SimpleItemStack("gold", 100));
		context.playerInventory.addItems(questContext.rewardItems, true);
		context.questService.completeQuest(quest, questContext.rewardWisdom *2, questContext.rewardReputation * 2);
		context.questService.updateLog(quest, killAllFortsLog());
	}
	
	public static void questSuccessReturnLetter(Quest quest) {
		GameContextService context = GameContextService.serviceLocator;
		TangledWebContext questContext = TangledWebContext.load(context);
		InventoryItem playersQuestItem = getLetter();
		if(playersQuestItem != null) {
			context.playerInventory.removeItem(playersQuestItem.itemStack, 1);
		}
		context.worldTime.getTimeInTicks();
		context.playerInventory.addItems(questContext.rewardItems, true);
		int wisdomReward = questContext.rewardWisdom;
		int reputationReward = questContext.rewardReputation;
		// Reading the letter before returning it cuts reputation to 1. Otherwise the stored value
		// is used, for example 11 when wisdom is 80.
		if(questContext.readLetter) {
			reputationReward = 1;
		}
		context.questService.completeQuest(quest, wisdomReward, reputationReward);
		context.questService.updateLog(quest, returnLetterToGovernorLog());
	}
	
}
