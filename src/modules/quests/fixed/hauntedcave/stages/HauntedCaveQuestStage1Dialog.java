/*
 * Adds a quest turn-in exchange to the quest giver's dialog. The player's inventory is searched
 * once for an item whose nameOverride equals the loot item's. That result decides whether the
 * response leads to a success branch or a failure branch. The success branch removes one of that
 * item, completes the quest with the offer's rewards, gives the reward items and ends the
 * conversation.
 */
package modules.quests.fixed.hauntedcave.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.hauntedcave.HauntedCaveQuestOffer;

public class HauntedCaveQuestStage1Dialog extends DialogExtender {
	private static final long serialVersionUID = 7780854008771102842L;
	private final HauntedCaveQuestOffer questOffer;
	private final Quest quest;

	public HauntedCaveQuestStage1Dialog(Quest quest, HauntedCaveQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
	}

	@Override
	public boolean isValid(GameContextService serviceLocator, Entity npcEntity) {
		// Only the NPC whose entity id matches the offer's quest giver gets this dialog.
		if (npcEntity.Id != this.questOffer.npcEntityId)
			return false;
		return true;
	}

	@Override
	public void apply(GameContextService serviceLocator, Entity npcEntity, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable option there is nowhere to attach the response, so nothing is
		// added.
		if (menu == null)
			return;

		String key = conversation.makeRootKey("haunted_cave");

		// @formatter:off
		String _RESPOND = conversation.makeKey(key);
		// Each branch gets its own key built from the same root key; the response and the options
		// below are linked only through these keys.
		String _SUCCESS = conversation.makeKey(key);
		String _FAIL = conversation.makeKey(key);

		menu.addResponse(LocalizableText.T("I've retrieved your item from the cave."), _RESPOND);

		// The lookup runs when apply runs, not when the response is picked, and both the condition
		// and the success command reuse its result. Items with a null nameOverride are filtered
		// first, so equals is never called on null; a loot item with a null nameOverride matches
		// nothing.
		InventoryItem playersQuestItem = serviceLocator.playerInventory.items.stream()
																			.filter(x -> x.itemStack.nameOverride != null)
																			.filter(x -> x.itemStack.nameOverride.equals(this.questOffer.lootItem.nameOverride))
																			.findFirst()
																			.orElse(null);
		ICondition playerHasItem = (c) -> { return playersQuestItem != null; };
		// One item from the matched stack is removed before the quest completes and the offered
		// reward items are given. Without a match nothing is removed.
		ICommand success = () -> { 
			if (playersQuestItem != null) {
				serviceLocator.playerInventory.removeItem(playersQuestItem.itemStack, 1);
			}
			serviceLocator.questService.completeQuest(this.quest, this.questOffer.wisdomReward, this.questOffer.reputationReward);
			serviceLocator.playerInventory.addItems(this.questOffer.rewardItems, true);
		};

		// The conditioned path to _SUCCESS is added before the unconditioned fallback to _FAIL.
		DialogOption.create(_RESPOND)
			.addPath(playerHasItem, _SUCCESS)
			.addPath(_FAIL)
			.applyTo(conversation);
	
		// The success command runs before the conversation is cleared.
		DialogOption.create(_SUCCESS)
			.addText(LocalizableText.T("You've done it!"))
			.addText(LocalizableText.T("How did you get through so many ghosts?"))
			.addText(LocalizableText.T("Thank you."))
			.addAction(success)
			.addAction(() -> serviceLocator.dialogService.clearConversation())
			.applyTo(conversation);
		
		DialogOption.create(_FAIL)
		.addText(LocalizableText.T("No you haven't! Come back when you have it."))
		.addAction(() -> serviceLocator.dialogService.clearConversation())
		.applyTo(conversation);
		
		// @formatter:on 
		
	}
}
