package modules.quests.dynamic.hungryappetite.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.hungryappetite.HungryAppetiteQuestOffer;

public class HungryAppetiteQuestStage1Dialog extends DialogExtender {

	private static final long serialVersionUID = 1812622263990970945L;
	private final HungryAppetiteQuestOffer questOffer;
	private final Quest quest;

	public HungryAppetiteQuestStage1Dialog(Quest quest, HungryAppetiteQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
	}

	/**
	 * @see dot.data.dialog.DialogExtender#isValid(dot.GameContextService, dot.engine.component.Entity)
	 **/
	@Override
	public boolean isValid(GameContextService game, Entity entity) {
		// The offer's npcEntityId ties this dialog to the NPC that gave the quest.
		if (entity.Id != questOffer.npcEntityId)
			return false;

		return true;
	}

	@Override
	public void apply(GameContextService game, Entity npc, DialogConversation conversation) {

		DialogOption menu = conversation.getExtendableOption();

		// With no extendable option there is nothing to attach responses to, so nothing is added.
		if (menu == null)
			return;

		String key = conversation.makeRootKey("hungry");
		// One key is generated here without being kept; only the next three are stored.
		conversation.makeKey(key);
		String successKey = conversation.makeKey(key);
		String failKey = conversation.makeKey(key);
		String helpKey = conversation.makeKey(key);

		// The food is resolved from the key the offer holds, which may be the fallback written by
		// the offer dialog.
		ItemData selected = ItemBank.instance.get(questOffer.selectedItem);

		menu.addResponse(LocalizableText.T("I have a %1$s for you.",
				GameContextService.LocalizationDescription.__description__(
						"%1$s is the name of the food, e.g. \"Fruit Tart\"."), selected.nameText), helpKey);

		ICommand acceptQuest = () -> {
			game.dialogService.clearConversation();
			game.questService.acceptQuest(questOffer);
		};

		ICondition playerHasItems = (s) -> s.playerInventory.hasItem(selected, 1);

		// Example: for the key fruit_tart this checks for fruit_tart_superb; if ItemBank has no
		// such key, the condition is false.
		ICondition playerHasItemsSuperb = (s) -> {
			String superbVersion = selected.key + "_superb";
			ItemData item = ItemBank.instance.getSafe(superbVersion);
			if (item == null) {
				return false;
			}
			return s.playerInventory.hasItem(item, 1);
		};

		// This check runs when the conversation is built, so the superb response appears only if
		// the item is held at that moment.
		if (playerHasItemsSuperb.test(game))
			menu.addResponse(LocalizableText.T("I have a Superb %1$s for you.",
					GameContextService.LocalizationDescription.__description__(
							"%1$s is the name of the food, e.g. \"Fruit Tart\"."), selected.nameText), "quest_help_superb");

		DialogOption.create(helpKey)
				.addPath(playerHasItems, successKey)
				.addPath(failKey)
				.applyTo(conversation);

		// The superb branch uses fixed keys rather than makeKey keys, but it shares failKey with
		// the normal branch.
		DialogOption.create("quest_help_superb")
				.addPath(playerHasItemsSuperb, "quest_success_superb")
				.addPath(failKey)
				.applyTo(conversation);

		ICommand questSuccess = () -> {
			game.playerInventory.addItems(questOffer.rewardItems, true);
			// The normal path removes one of the plain item by its ItemData.
			game.playerInventory.removeItem(selected, 1);
			// Both success paths pass the same wisdom and reputation, so only the gold differs
			// between them.
			game.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};
		
		ICommand questSuccessSuperb = () -> {
			for (SimpleItemStack item : questOffer.rewardItems) {
				// The stacks are changed in place, e.g. 60 gold becomes 60 * 2 + 20 = 140. The
				// list belongs to the offer, so each run of this command changes the stored stacks
				// again.
				item.amount *= 2;
				item.amount += 20;
			}
			game.playerInventory.addItems(questOffer.rewardItems, true);
			String superbVersion = selected.key + "_superb";
			// The superb item is removed by its key string rather than by ItemData.
			game.playerInventory.removeItem(superbVersion, 1);
			game.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};

		DialogOption.create("quest_success_superb")
				.addText(LocalizableText.T("A superb %1$s!",
						GameContextService.LocalizationDescription.__description__(
								"%1$s is the name of the food, e.g. \"Fruit Tart\"."), selected.nameText))
				.addText(LocalizableText.T("Where did you get such an item? You must be a Master Chef."))
				.addText(LocalizableText.T("For this, you deserve a serious reward."))
				.addAction(questSuccessSuperb)
				.addAction(() -> game.dialogService.clearConversation())
				.applyTo(conversation);

		DialogOption.create(successKey)
				.addText(LocalizableText.T("Ah, this is exactly what I wanted. And so speedy too!"))
				.addText(LocalizableText.T("Here is your reward as promised."))
				.addAction(questSuccess)
				.addAction(() -> game.dialogService.clearConversation())
				.applyTo(conversation);

		// Both branches lead here when their condition fails. It only closes the conversation,
		// leaving the quest active until it expires or is turned in.
		DialogOption.create(failKey)
				.addText(LocalizableText.T("No you don't!"))
				.addText(LocalizableText.T("Come back when you have what I need. And don't keep me waiting!"))
				.addAction(() -> game.dialogService.clearConversation())
				.applyTo(conversation);
	}
}
