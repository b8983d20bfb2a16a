/*
 * Builds the hand-in conversation with the quest giver. Under one extendable menu it adds a
 * response for the requested items. It adds a response for the potent variant when the player
 * holds one, and one for unidentified potions when the requested item is a potion and some are
 * carried. Each branch tests a condition, then either pays rewardItems, removes what was handed in
 * and calls completeQuest with the offer's wisdom and reputation rewards, or shows a refusal.
 */
package modules.quests.dynamic.gremlinresearcher.stages;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.items.PlayerInventory;
import dot.quests.QuestService;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.List;

import modules.dialog.dialogs.SharedDialog;
import modules.quests.dynamic.gremlinresearcher.GremlinResearcherQuestOffer;

public class GremlinResearcherQuestStage1Dialog extends DialogExtender
{
	private static final long serialVersionUID = 1812622263990970945L;

	private final GremlinResearcherQuestOffer questOffer;
	private final Quest quest;
	
	
	public GremlinResearcherQuestStage1Dialog(Quest quest, GremlinResearcherQuestOffer questOffer)
	{
		this.questOffer = questOffer;
		this.quest = quest;
	}
	
	@Override
	public boolean isValid(GameContextService context, Entity npc)
	{
		// Matches by the offer's npcEntityId, so only the quest giver shows these responses.
		if(npc.Id != questOffer.npcEntityId)
			return false;
		
		return true;
	}

	@Override
	public void apply(GameContextService context, Entity npc, DialogConversation conversation)
	{
		DialogOption menu = conversation.getExtendableOption();
		
		// Without an extendable option nothing is added, not even the shared items help.
		if(menu == null)
			return;
		
		
		final PlayerInventory playerInventory = context.playerInventory;
		final QuestService questService = context.questService;
		
		String key = conversation.makeRootKey("gremlin_research");
		
		// Every node below is keyed by its own makeKey result, all derived from one root key.
		final String _SUCCESS = conversation.makeKey(key);		
		final String _FAIL = conversation.makeKey(key);
		final String _HELP = conversation.makeKey(key);
		
		// Potent conditions / actions / options
		final String _POTENT_HELP = conversation.makeKey(key);
		final String _POTENT_SUCCESS = conversation.makeKey(key);
		
		
		// Unidentified potion conditions / actions / options
		final String _UNIDENTIFIED = conversation.makeKey(key);
		final String _UNIDENTIFIED_SUCCESS = conversation.makeKey(key);
		final String _UNIDENTIFIED_FAIL = conversation.makeKey(key);
		
		
		final ArrayList<SimpleItemStack> itemList = questOffer.items;
		final LocalizableText itemListText = SimpleItemStack.createListText(itemList);
		
		
		
		// Evaluated when the branch is taken, against the inventory of the object passed to the
		// condition.
		ICondition playerHasItems = (s) -> s.playerInventory.hasItems(questOffer.items);
		
		// The offer constructor always adds exactly one item, so getFirst returns the single
		// requested item.
		String requestedItemKey = questOffer.items.getFirst().item.key;
		ItemData requestedItem = ItemBank.instance.getSafeWithWarning(requestedItemKey);
		
		// The potent variant is found by suffix, so "gremlin_crown" becomes
		// "gremlin_crown_potent"; a null lookup makes the condition below report false.
		String potentItemKey = requestedItemKey + "_potent";
		ItemData potentItem = ItemBank.instance.getSafeWithWarning(potentItemKey);
		
		// Player has potent item conditions
		ICondition playerHasPotentItem = _service ->
		{
			PlayerInventory _playerInventory = _service.playerInventory;
			if(potentItem == null)
				return false;
			
			boolean result =  _playerInventory.hasItem(potentItem, 1);			
			return result;
		};
		

		ICommand questSuccess = () ->
		{
			playerInventory.addItems(questOffer.rewardItems, true);
			// Rewards are added before the requested items are removed, and then the quest
			// completes.
			playerInventory.removeItems(questOffer.items);
			
			questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};


		// potent conditions / actions / options
		ICommand questPotentSuccess = () ->
		{
			// Index 0 is the gold stack, so the 100-gold bonus is written into the offer's own
			// reward before paying; 120 gold, for example, becomes 220.
			questOffer.rewardItems.get(0).amount += 100;
			playerInventory.addItems(questOffer.rewardItems, true);
			// Only one potent item is taken, by key, and the regular requested items stay in the
			// inventory.
			playerInventory.removeItem(potentItemKey, 1);
			
			questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};
		
		
		
		// This response leads to _HELP, which goes to _SUCCESS when playerHasItems passes and to
		// _FAIL otherwise.
		menu.addResponse(T("I have the items you've requested."), _HELP);
		
		DialogOption.create(_HELP)
			// branch condition: Has items
			.addPath(playerHasItems, _SUCCESS)
			// branch fall trough: Does not have items
			.addPath(_FAIL)
			.applyTo(conversation);
		
		
		DialogOption.create(_SUCCESS)
			.addText(T("Perfect. This should be a big help with my research."))
			.addText(T("Here is your reward as promised."))
			.addAction(questSuccess)
			.addExitAction()
			.applyTo(conversation);
		
		DialogOption.create(_FAIL)
			.addText(T("No you don't! I asked for {itemList}."))
			.withTextReplacement("{itemList}", itemListText)
			
			.addText(T("Come back when you have what I need."))
			.addExitAction()
			.applyTo(conversation);
		
		
		
		// POTENT HELP pahts
		
		if(playerHasPotentItem.test(context))
		{	
			// Reached only if the player held the potent item when the dialog was built;
			// _POTENT_HELP tests again and falls back to _FAIL, whose text names the regular
			// items.
			menu.addResponse(
				T(
					"I have some %1$s for you.",
					__description__("%1$s is the name of the item, e.g. \"Gremlin Crown\"."),
					potentItem.nameText
				),
				_POTENT_HELP
			);
			
			
			DialogOption.create(_POTENT_HELP)
				// branch condition: Has items
				.addPath(playerHasPotentItem, _POTENT_SUCCESS)
				// branch fall trough: Does not have items
				.addPath(_FAIL)
				.applyTo(conversation);
			
			
			DialogOption.create(_POTENT_SUCCESS)
				.addText(T("Where did you get such an item?"))
				.addText(T("It's amazing — gross, but amazing — and should be a huge help with my research."))
				.addText(T("For this, you deserve a serious reward."))
				.addAction(questPotentSuccess)
				.addExitAction()
				.applyTo(conversation);
		}
		
		
		
		// UNIDENTIFIED HELP paths
		List<InventoryItem> unidentifiedPotions = playerInventory.items.stream()
			.filter(item -> item.itemStack.identifyItem != null && item.itemStack.isType("potion_unidentified"))
			.toList();
		
		// The amounts of the unidentified potion stacks collected above are summed, so stacks of 1
		// and 2 give 3 and select the plural wording.
		int unidentifiedPotionCount = unidentifiedPotions.stream().mapToInt(item -> item.itemStack.amount).sum();
		
		// The unidentified branch applies only when the requested item is itself a potion and at
		// least one unidentified potion is carried.
		if(requestedItem != null && requestedItem.isType("potion") && unidentifiedPotionCount > 0)
		{
			String haveUnidentifiedStr;
			if(unidentifiedPotionCount == 1)
				haveUnidentifiedStr = M("I have an unidentified potion...");
			else
				haveUnidentifiedStr = M("I have some unidentified potions...");
			
			
			menu.addResponse(
				T(haveUnidentifiedStr),
				_UNIDENTIFIED
			);
			
			// Tests the list captured when the dialog was built; a match needs the potion's
			// identify target to be the very same ItemData object as the requested item.
			ICondition playerHasUnidentifiedItem = (s) ->
			{
				return unidentifiedPotions.stream()
					.anyMatch(item -> item.itemStack.identifyItem != null && item.itemStack.identifyItem.itemData == requestedItem);
			};

			ICommand unidentifiedQuestSuccess = () ->
			{
				// Only the first matching inventory entry is passed to removeItem, and then the
				// gold is added.
				unidentifiedPotions.stream()
					.filter(item -> item.itemStack.identifyItem != null && item.itemStack.identifyItem.itemData == requestedItem)
					.findFirst()
					.ifPresent(playerInventory::removeItem);
				
				playerInventory.addItems(questOffer.rewardItems, true);
				
				questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
			};
			
			
			DialogOption.create(_UNIDENTIFIED)
				.addText(T("Oh, you do? Let me see what you have there."))
				
				// branch condition: Has item
				.addPath(playerHasUnidentifiedItem, _UNIDENTIFIED_SUCCESS)
				// branch fall trough: does not have item
				.addPath(_UNIDENTIFIED_FAIL)
				.applyTo(conversation);
			
			DialogOption.create(_UNIDENTIFIED_SUCCESS)
				.addText(T("Perfect. This should be a big help with my research."))
				.addText(T("Here is your reward as promised."))
				.addAction(unidentifiedQuestSuccess)
				.addExitAction()
				.applyTo(conversation);
			
			// The refusal names the requested item, singular when one potion was counted and
			// plural otherwise; requestedItem is non-null inside this branch.
			String nopeStr;
			if(unidentifiedPotionCount == 1)
				nopeStr = M(
					"Nope, it's not a %1$s.",
					__description__("%1$s is the name of the item, e.g. \"Da-Daa Doo\".")
				);
			else
				nopeStr = M(
					"Nope, none of those potions are %1$s.",
					__description__("%1$s is the name of the item, e.g. \"Da-Daa Doo\".")
				);
			
			DialogOption.create(_UNIDENTIFIED_FAIL)
				.addText(
					T(nopeStr, requestedItem.nameText)
				)
				.addText(
					T(
						"Say, you really should learn some alchemy basics. It's embarrassing for an adventurer\n" +
						"to know so little.\n"
					)
				)
				.addExitAction()
				.applyTo(conversation);
		}
		
		
		// Called last, after every response above has been added to the menu.
		SharedDialog.ItemsHelp(questOffer.items, conversation, menu);
	}
}
