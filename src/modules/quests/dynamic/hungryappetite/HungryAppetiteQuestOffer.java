/*
 * Builds a fetch quest offer. The constructor picks a random food from the gourmet_food item list,
 * prices a gold reward from it and attaches the offer dialog for the giving NPC. Only the food's
 * key is kept, so createQuest looks the item up again in ItemBank and hands this offer to stage 1
 * along with the rolled day count. The stage 1 dialog reads rewardItems, wisdomReward and
 * reputationReward from this same object when the quest is turned in. readObject fills in
 * npcNameText for saved offers that lack it.
 */
package modules.quests.dynamic.hungryappetite;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import dot.quests.data.QuestDefinition;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.dynamic.hungryappetite.stages.HungryAppetiteQuestStage1;

public class HungryAppetiteQuestOffer extends QuestOffer {

	public HungryAppetiteQuestOffer(String key, int townEntityId, int startingZoneId, LocalizableText locationNameText, Entity npcEntity) {
		super(key, startingZoneId, townEntityId, locationNameText, npcEntity.Id, true);
		
		this.townEntityId = townEntityId;

		rewardItems = new ArrayList<SimpleItemStack>();
		// The day count is rolled once per offer; both getTimeDescription and the stage 1 expiry
		// use this same value.
		days = Utils.randInt(3, 4);
		
		ItemList itemList = ItemListBank.instance.get("gourmet_food");

		wisdomReward = 25;
		// 25 / 14.0 is about 1.79, which rounds to a reputation reward of 2.
		reputationReward = (int)Math.round(wisdomReward / 14.0);

		ItemData selected = Utils.randomItem(itemList.items);
		
		// When no item comes back, the constructor stops here. days and the rewards are already
		// set, but no gold, dialog, title, description or selected item is assigned.
		if (selected == null) {
			Logger.warning("Hungry appetite - failed to find item");
			return;
		}
		// Example: a random bonus of 17 plus a standard price of 10 times a multiplier of 5 gives
		// 67, which roundFive then adjusts before it becomes the gold stack.
		int gold = Utils.randInt(5, 40) + selected.priceDetails.standardPrice * Utils.randInt(4, 6);
		gold = Utils.roundFive(gold);
		rewardItems.add(new SimpleItemStack("gold", gold));
		
		// This extender is what lets the player accept the offer by talking to the giving NPC.
		this.dialogueExtenders.add(new HungryAppetiteQuestOfferDialog(this, npcEntityId));
		
		npcName = npcEntity.npcComponent.getFullName();
		npcNameText = npcEntity.npcComponent.getFullNameText();

		title = JavaScanner.M("A Hungry Appetite");
		titleText = LocalizableText.T(title);

		LocalizableText descriptionText = LocalizableText.T(
				"%1$s is desperate for a %2$s and will pay serious gold to have it!",
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the name of the quest giver NPC.

						%2$s is the name of the food, e.g. "Fruit Tart".
						"""), npcNameText, selected.nameText);
		description = descriptionText.rootText();
		this.descriptionText = descriptionText;

		// Storing the key rather than the ItemData means each later use resolves the item through
		// ItemBank again.
		this.selectedItem = selected.key;
	}

	private static final long serialVersionUID = -6265072963260166154L;
	private String npcName;
	private final int days;
	public String selectedItem;
	public final int townEntityId;
	public ArrayList<SimpleItemStack> rewardItems;
	private LocalizableText npcNameText;

	@Override
	public LocalizableText getRewardDescription(GameContextService gameContext) {
		ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();
		for (SimpleItemStack item : rewardItems)
			displayStack.add(item.getDisplay());

		return SimpleStack.createListText(displayStack);
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService gameContext) {
		return LocalizableText.T("%1$s days", days);
	}

	/**
	 * @see dot.quests.data.QuestOffer#createQuest(dot.GameContextService)
	 **/
	@Override
	public Quest createQuest(GameContextService game) {
		QuestDefinition questDefinition = getQuestDefinition();
		Quest quest = new Quest(questDefinition.key, this);
		quest.title = this.title;
		quest.titleText = titleText;
		
		// The food is resolved from its stored key so its name can go into the quest description.
		ItemData selected = ItemBank.instance.get(selectedItem);
		
		long time = game.worldTime.getTimeInTicks();
		LocalizableText descriptionText = LocalizableText.T(
				"I've agreed to fulfill %1$s's request and bring him a %2$s.",
				GameContextService.LocalizationDescription.__description__("""
						%1$s is the name of the quest giver NPC.

						%2$s is the name of the food, e.g. "Fruit Tart".
						"""), npcNameText, selected.nameText);
		// Stage 1 gets this offer and the day count, and computes its expiry from the current
		// world tick.
		quest.currentStage = new HungryAppetiteQuestStage1(quest, descriptionText, time, this, days);
		return quest;
	}

	/**
	 * Runs on deserialization. After the default fields load, an offer saved without npcNameText
	 * gets one rebuilt from the plain npcName string.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		if (npcNameText == null)
			npcNameText = LocalizableText.getCompatible(npcName);
	}
}
