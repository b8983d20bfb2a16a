/*
 * Adds a hand-in branch to the conversation with the restock quest's NPC. A player response leads
 * to an inventory check, which branches either to a reward path or to a refusal that repeats the
 * required list. On success the player is paid, the required items are taken, the quest is
 * completed, and the NPC's shop is restocked with those same items for four days.
 */
package modules.quests.dynamic.restockmission.stages;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemStack;
import dot.data.items.SimpleItemStack;
import dot.data.shops.ShopInventory;
import dot.data.shops.ShopItemStack;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.NpcComponent;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.dynamic.restockmission.RestockMissionQuestOffer;

public class RestockMissionQuestStage1Dialog extends DialogExtender {
	
	private static final long serialVersionUID = -2700571222936127191L;
	private final RestockMissionQuestOffer questOffer;
	private final Quest quest;

	public RestockMissionQuestStage1Dialog(Quest quest, RestockMissionQuestOffer questOffer) {
		
		this.questOffer = questOffer;
		this.quest = quest;
		
	}
	
	@Override
	public boolean isValid(GameContextService service, Entity npc) 
	{
		// Only the NPC recorded on the offer gets this branch; every other NPC is rejected.
		if (npc.Id != questOffer.npcEntityId) { 
			return false; 
		}
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation)
	{		
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable option there is nothing to attach the hand-in response to, so no
		// keys or options are created.
		if (menu == null) { return; }
		
		String _QUEST=conversation.makeRootKey("restock");
		conversation.makeKey(_QUEST);
		// The success, failure and check keys all come from the 'restock' root key made just
		// above.
		String _SUCCESS = conversation.makeKey(_QUEST);
		
		String _FAIL = conversation.makeKey(_QUEST);
		
		String _HELP = conversation.makeKey(_QUEST);
		
		ArrayList<SimpleItemStack> itemList = questOffer.items;
		LocalizableText itemListText = SimpleItemStack.createListText(itemList);
		
		menu.addResponse(T("I have the items you've requested."), _HELP); 
		
		ICommand acceptQuest = () -> {
			service.dialogService.clearConversation();
			service.questService.acceptQuest(questOffer);
		};
		
		ICondition playerHasItems = s -> s.playerInventory.hasItems(questOffer.items);
		
		// The conditional path is added first, so _SUCCESS is taken when playerHasItems holds and
		// _FAIL is the fallback otherwise.
		DialogOption.create(_HELP)
			.addPath(playerHasItems, _SUCCESS)
			.addPath( _FAIL)
			.applyTo(conversation);
				
		ICommand questSuccess = () -> {
			
			// Payment comes before the handed-in items are removed. The reward items and the
			// wisdom and reputation amounts are all read from the offer.
			service.playerInventory.addItems(questOffer.rewardItems, true);
			service.playerInventory.removeItems(questOffer.items);
						
			service.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
			
			resetInventory(service);
		};
		
		DialogOption.create(_SUCCESS)
			.addText(T("Thank you! You've saved my reputation."))
			.addText(T("Here is your reward."))
			.addAction(questSuccess)
			.addAction(() -> service.dialogService.clearConversation())
			.applyTo(conversation);
		
		DialogOption.create(_FAIL)
			.addText(T("No you don't! I asked for {itemList}."))
			.withTextReplacement("{itemList}", itemListText)
			.addText(T("Come back when you have what I need."))
			.addAction(() -> service.dialogService.clearConversation())
			.applyTo(conversation);
		
		
	}

	/**
	 * Finds the quest NPC by entity id, follows its shopKey to the entity whose shop has the same
	 * key, and refills that shop with the quest's items. Each lookup that fails logs a warning
	 * numbered 1 to 5 and skips the rest.
	 */
	private void resetInventory(GameContextService service) {

		int npcEntityId = questOffer.npcEntityId;
		Entity npcEntity = EntityManager.instance.getEntities()
				.stream()
				.filter(x -> x.npcComponent != null)
				.filter(x -> x.Id == npcEntityId)
				.findFirst()
				.orElse(null);
		if (npcEntity == null) {
			Logger.warning("Failed to reset shop inventory (restock mission 1)");
			return;
		}
		NpcComponent npcComponent = npcEntity.npcComponent;
		if (npcComponent == null) {
			Logger.warning("Failed to reset shop inventory (restock mission 2)");
			return;
		}
		String shopKey = npcComponent.shopKey;
		if (shopKey == null) {
			Logger.warning("Failed to reset shop inventory (restock mission 3)");
			return;
		}
		
		Entity matchingShop = EntityManager.instance.getEntities()
				.stream()
				.filter(x -> x.shopComponent != null)
				.filter(x -> x.shopComponent.shopKey.equals(shopKey))
				.findFirst()
				.orElse(null);
		if (matchingShop == null) {
			Logger.warning("Failed to reset shop inventory (restock mission 4)");
			return;
		}

		ShopInventory shopInventory = matchingShop.shopComponent.inventory;
		// Hidden entries are cleared before the quest-items check, so this still happens if that
		// check returns early.
		shopInventory.hideItems.clear();
		
		ArrayList<SimpleItemStack> questItems = questOffer.items;
		if (questItems == null) {
			Logger.warning("Failed to reset shop inventory (restock mission 5)");
			return;
		}
		
		for (SimpleItemStack item : questItems) {
			ItemStack itemStack = new ItemStack(item.item, item.amount);
			// restocked items stay for four days (72000 ticks per day)
			long expires = service.worldTime.getTimeInTicks() + 288000L;
			
			// Any existing entry with the same item data, compared by reference, is dropped first,
			// so the item is replaced by a fresh stack with the new expiry.
			shopInventory.items.removeIf(x -> x.itemStack.itemData == item.item);
			shopInventory.addItem(new ShopItemStack(itemStack, expires));
		}
			
	}
}
