/*
 * Holds one item-delivery offer: its recipient, item, time limit and gold reward, plus the offer's
 * title and description. The constructor derives the item and title from the giver's NPC type and
 * rolls the day limit and gold. It stores each name both as a LocalizableText and as a plain root
 * string. createQuest puts the item into the player's inventory and starts the quest at
 * ItemDeliveryQuestStage1. readObject rebuilds any missing text fields from the plain strings.
 * ItemDeliveryQuestOfferDialog, attached in the constructor, shows the offer and accepts it.
 */
package modules.quests.dynamic.itemdelivery;

import dot.GameContextService;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.data.items.SelectableItemStack;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import modules.quests.dynamic.itemdelivery.stages.ItemDeliveryQuestStage1;

public class ItemDeliveryQuestOffer extends QuestOffer {
	private static final long serialVersionUID = -7583680738959128732L;
	
	public final String npcName;
	public int days;
	public final int townEntityId;
	public final int npcDeliverToId;
	public final String npcDeliverToName;
	public final String deliverToEntityNameShort;
	public final String deliverToLocationName;
	public final int deliverToLocationId;
	public final int rewardGold;
	public ArrayList<SimpleItemStack> rewardItems;
	public SimpleItemStack deliverItem;
	
	public LocalizableText npcNameText;
	public LocalizableText npcDeliverToNameText;
	public LocalizableText deliverToEntityNameShortText;
	public LocalizableText deliverToLocationNameText;
	
	public ItemDeliveryQuestOffer(String key, int townEntityId, int startingZoneId,
			LocalizableText locationNameText,
			Entity npcEntity, int deliverToEntityId, LocalizableText deliverToEntityNameText, LocalizableText deliverToEntityNameShortText, int deliverToLocationId, LocalizableText deliverToLocationNameText) {
		// The final true argument is passed on to QuestOffer unchanged; the giver's entity ID
		// given here is what this.npcEntityId later holds for the dialog and for getProtectedNpcs.
		super(key, startingZoneId, townEntityId, locationNameText, npcEntity.Id, true);
		
		var service = GameContextService.serviceLocator;
		var questService = service.questService;
		
		this.townEntityId = townEntityId;
		// Each name is kept twice: the root string is final and serialized, and readObject uses it
		// to rebuild the matching LocalizableText field when that field is null.
		this.deliverToLocationName = deliverToLocationNameText.rootText();
		this.deliverToLocationNameText = deliverToLocationNameText;
		this.deliverToLocationId = deliverToLocationId;
		this.npcDeliverToId = deliverToEntityId;
		this.npcDeliverToName = deliverToEntityNameText.rootText();
		this.npcDeliverToNameText = deliverToEntityNameText;
		this.deliverToEntityNameShort = deliverToEntityNameShortText.rootText();
		this.deliverToEntityNameShortText = deliverToEntityNameShortText;
		
		this.npcName = npcEntity.npcComponent.getFullName();
		this.npcNameText = npcEntity.npcComponent.getFullNameText();
				
		var role = npcEntity.npcComponent.source;
		// The delivery item must be chosen here, before setTitle and the description below,
		// because getItemText reads deliverItem.
		deliverItem = setItem(role);
		
		this.wisdomReward = 30;
		// With the fixed wisdom reward of 30, 30 / 14.0 is about 2.14, which rounds to a
		// reputation reward of 2.
		this.reputationReward = (int)Math.round(this.wisdomReward / 14.0);
		// Deliveries normally allow 7 to 12 days, but potion deliveries override this with a 2 to
		// 5 day roll, and the dialog tells the player to hurry.
		this.days = Utils.randInt(7, 12);
		if(role == NpcType.Potion) {
			this.days = Utils.randInt(2, 5);
		}
		// The rolled gold is the only reward; it goes into rewardItems as a "gold" stack, and both
		// getRewardDescription and the dialog's reward line read that list.
		this.rewardGold = Utils.roundFive(Utils.randInt(40, 90));
		this.rewardItems = new ArrayList<SimpleItemStack>();
		this.rewardItems.add(new SimpleItemStack("gold", this.rewardGold));
		
		setTitle(role);
		var itemText = questService.getItemText(this.deliverItem);
			// The offer description names the giver, the item text and the destination town, but
			// not the recipient; createQuest builds a longer text for the active quest.
			descriptionText = LocalizableText.T("%1$s is requesting help to deliver %2$s to a customer in %3$s.",
					GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the item or items to be delivered.\n\n%3$s is the name of the location where NPC awaiting the delivery is located.\n"),
					npcNameText, itemText, deliverToLocationNameText);
		description = descriptionText.rootText();
		
		// The dialog gets the giver's ID, so its options appear only when talking to the NPC who
		// made this offer.
		this.dialogueExtenders.add(new ItemDeliveryQuestOfferDialog(this, this.npcEntityId));

	}
	

	/**
	 * Picks a fixed title for each giver type. The title is stored both as a plain string and as
	 * the inherited titleText, and createQuest copies both onto the quest.
	 */
	private void setTitle(NpcType role) {
		String title;
		if(role.equals(NpcType.Bakery)) {
			title = JavaScanner.M("Baked Goods Delivery");
		}
		else if(role.equals(NpcType.BlacksmithArmourer)) {
			title = JavaScanner.M("Ceremonial Armor Delivery");
		}
		else if(role.equals(NpcType.Butcher)) {
			title = JavaScanner.M("Box of Steaks Delivery");
		}
		else if(role.equals(NpcType.Potion)) {
			title = JavaScanner.M("Potion Delivery");
		}
		else if (role.equals(NpcType.BlacksmithBlades)) {
			title = JavaScanner.M("Blade Delivery");			
		}
		else {
			title = JavaScanner.M("Item Delivery");
		}
		this.title = title;
		super.titleText = LocalizableText.T(title);
		
	}

	/**
	 * Maps the giver type to the delivery item: a single fixed item for the baker, armourer,
	 * butcher and blade smith, or 4 to 6 of one random entry from the "basic_potion" item list for
	 * potion sellers. Any other type falls back to "error_item".
	 */
	private SimpleItemStack setItem(NpcType role) {
		if(role.equals(NpcType.Bakery)) {
			return this.stackItem(new SelectableItemStack("delivery_item_baker", 1));
		}
		else if(role.equals(NpcType.BlacksmithArmourer)) {
			return this.stackItem(new SelectableItemStack("delivery_item_armorer", 1));
		}
		else if(role.equals(NpcType.Butcher)) {
			return this.stackItem(new SelectableItemStack("delivery_item_butcher", 1));
		}
		else if(role.equals(NpcType.Potion)) {
			var potionList = ItemListBank.instance.get("basic_potion");
			var selected = Utils.randomItem(potionList.items);
			return this.stackItem(new SelectableItemStack(selected.key, Utils.randInt(4, 6)));
		}
		else if (role.equals(NpcType.BlacksmithBlades)) {
			return this.stackItem(new SelectableItemStack("estoc_fragile", 1));
		}
		
		return this.stackItem(new SelectableItemStack("error_item", 1));
	}


	@Override
	public Quest createQuest(GameContextService serviceLocator) {
		var playerInventory = serviceLocator.playerInventory;
		var questService = serviceLocator.questService;
		var worldTime = serviceLocator.worldTime;
		var questDefinition = this.getQuestDefinition();
		var quest = new Quest(questDefinition.key, this);
		quest.title = this.title;
		quest.titleText = this.titleText;
		long time = worldTime.getTimeInTicks();
		// A new inventory stack is built from the offer's item and amount and marked identified
		// and identity-processed before it reaches the player.
		var itemStack = new ItemStack(this.deliverItem.item, this.deliverItem.amount);
		itemStack.isIdentified = true;
		itemStack.isIdentityProcessed = true;
		
		// Only the estoc gets a custom name, built from the recipient's short name in the pattern
		// "%1$s's Estoc", with both the plain and localized forms set.
		if(this.deliverItem.item.is("estoc_fragile")) {
			var nameOverrideText = LocalizableText.T("%1$s's Estoc", this.deliverToEntityNameShortText);
			itemStack.nameOverride = nameOverrideText.rootText();
			itemStack.nameOverrideText = nameOverrideText;
		}
		
		// The delivery item goes into the player's inventory as soon as the quest is created from
		// this offer.
		playerInventory.addItem(itemStack, true);
		
		var itemText = questService.getItemText(this.deliverItem);

			// Unlike the offer description, the quest text also names the recipient NPC.
			var descriptionText = LocalizableText.T("%1$s has asked me to deliver %2$s to %3$s, who can be found in %4$s.",
				GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the item or items to be delivered.\n\n%3$s is the name of the NPC awaiting delivery.\n\n%4$s is the name of the location where NPC awaiting is located.\n"),
				this.npcNameText, itemText, this.npcDeliverToNameText, this.deliverToLocationNameText);
		
		// The quest starts at stage 1, given the current world time in ticks and the rolled day
		// count.
		quest.currentStage = new ItemDeliveryQuestStage1(quest, descriptionText, time, this, this.days);
	
		return quest;
	}

	
	@Override
	public LocalizableText getRewardDescription(GameContextService serviceLocator) {
		var displayStack = new ArrayList<SimpleStack>();
		// Builds one display entry per reward stack, which today is the single gold stack, and
		// joins them into one list text.
		for(var item : this.rewardItems) {
			displayStack.add(item.getDisplay());
		}
		
		return SimpleStack.createListText(displayStack);
	}
	@Override
	public List<Integer> getProtectedNpcs(){
		// Adds the quest giver and the recipient to the NPC IDs protected by the parent class, so
		// neither is in the list only by chance.
		var list = super.getProtectedNpcs();
		list.add(this.npcEntityId);
		list.add(this.npcDeliverToId);
		
		return list;
	}

	@Override
	public LocalizableText getTimeDescription(GameContextService serviceLocator) {
		// Reports the rolled day count, for example "9 days".
		return LocalizableText.T("%1$s days",this.days);
	}
		
	//fills in localized texts missing from older saved data
	private void readObject(
            ObjectInputStream aInputStream
          ) throws ClassNotFoundException, IOException {
            //always perform the default de-serialization first
            aInputStream.defaultReadObject();

            // Every null text field is rebuilt from its plain-string twin with getCompatible.
            // Fields that were read in with a value keep it.
            if(npcNameText == null) npcNameText = LocalizableText.getCompatible(this.npcName);
            if(npcDeliverToNameText == null) npcDeliverToNameText = LocalizableText.getCompatible(this.npcDeliverToName);
            if(deliverToEntityNameShortText == null) deliverToEntityNameShortText = LocalizableText.getCompatible(this.deliverToEntityNameShort);
            if(deliverToLocationNameText == null) deliverToLocationNameText = LocalizableText.getCompatible(this.deliverToLocationName);
                  
        }
	
	
}
