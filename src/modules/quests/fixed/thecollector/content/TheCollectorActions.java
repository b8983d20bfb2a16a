/*
 * Builds the quest's commands as ICommand lambdas that capture the shared quest context and reach
 * services through serviceLocator when they run. Finding the Dynamo sets the context flag, posts a
 * notification and adds a paragraph to the current stage's log. Completing the quest removes one
 * dynamo, adds the reward items, and then completes the quest with the wisdom and reputation
 * rewards.
 */
package modules.quests.fixed.thecollector.content;

import static dot.GameContextService.L;
import static dot.GameContextService.serviceLocator;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.interaction.notification.NotificationType.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import lombok.val;

import modules.quests.fixed.thecollector.TheCollectorQuestContext;

public class TheCollectorActions {
	
	public static ICommand playerFoundDynamo(TheCollectorQuestContext context){
		return () -> {
			val service = serviceLocator;
			val notificationService = service.notificationService;
			
			// This is the flag the pickup event's subscribeIf checks, so the event is not
			// subscribed again after the Dynamo is found.
			context.didLootDynamo = true;
			
			//update notifications
			notificationService.addMessage(L("I've found the Dynamo. I should report back."), Quest);
			
			//update quest log
			val currentStage = context.quest.currentStage;
			
			val extraText = LocalizableText.T("I've found the Dynamo and should report back to %1$s.",
					__description__("%1$s is the name of the quest giver NPC, e.g. \"Savo\"."),
					context.questStartNpcNameText);
			
			// The plain description and the localizable text both get the same [p] separator and
			// sentence, so the two stay matched.
			currentStage.description += ("[p]" + extraText.rootText());
			currentStage.descriptionText = LocalizableText.Tc(currentStage.descriptionText, "[p]", extraText);
		};
	}

	/**
	 * Each helper returns a command that is executed at once, so the three steps always run in
	 * this order.
	 */
	public static ICommand completeQuest(TheCollectorQuestContext context){
		return () -> {
			
			//remove one dynamo from the player's inventory
			removeQuestItemFromInventory(context).execute();
			
			//give the player the reward items
			giveQuestItemReward(context).execute();
			
			//reward player with wisdom and reputation and mark quest as complete
			markQuestComplete(context).execute();
		};
	}
	
	private static ICommand removeQuestItemFromInventory(TheCollectorQuestContext context) {
		return () -> {
			val service = serviceLocator;
			val playerInventory = service.playerInventory;
			// Only the first stack whose item key is "dynamo" is used. If there is none, nothing
			// is removed and the rewards and completion still run.
			val playersQuestItem = playerInventory.items.stream()
					.filter(x -> "dynamo".equals(x.itemStack.itemData.key))
					.findFirst().orElse(null);
			
			if(playersQuestItem != null)
				playerInventory.removeItem(playersQuestItem.itemStack, 1);
		};
	}
	
	private static ICommand giveQuestItemReward(TheCollectorQuestContext context) {
		return () -> {
			val service = serviceLocator;
			val playerInventory = service.playerInventory;
			
			playerInventory.addItems(context.rewardItems, true);
		};
	}
	
	private static ICommand markQuestComplete(TheCollectorQuestContext context) {
		return () -> {
			val service = serviceLocator;
			val questService = service.questService;
			questService.completeQuest(context.quest, context.wisdomReward, context.reputationReward);
		};
	}
	
	public static ICommand acceptQuest(TheCollectorQuestContext context){
		return () -> {
			val service = serviceLocator;
			val questService = service.questService;
			questService.acceptQuest(context.questOffer);
		};
	}
}
