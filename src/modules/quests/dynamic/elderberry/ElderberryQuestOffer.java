/*
 * Holds one elderberry quest offer: the offering NPC's name, the 3 elderberries it asks for, and
 * its rewards of 40 wisdom, 2 reputation and one campsite kit, plus a localized title and
 * description. The constructor attaches an ElderberryQuestOfferDialog so the NPC can pitch the
 * offer. createQuest turns the offer into a Quest whose only stage is ElderberryQuestStage1.
 * readObject restores the NPC name text when it is missing after deserialization.
 */
package modules.quests.dynamic.elderberry;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.dynamic.elderberry.stages.ElderberryQuestStage1;

public class ElderberryQuestOffer extends QuestOffer{
	private static final long serialVersionUID = 2618498016598450880L;
	/**
	 * Kept in its own field so the quest stage can report this town as its target location.
	 */
	public final int townEntityId;

	private String npcName;
	/**
	 * Item key that both dialogs look up in the item bank; the offer dialog resets it to
	 * "elderberry" if the lookup fails.
	 */
	public String selectedItem;
	public ArrayList<SimpleItemStack> selectedItemAndQuantity;
	public ArrayList<SimpleItemStack> rewardItems;
	private LocalizableText npcNameText;
	


	
	
	
	public ElderberryQuestOffer(String key,int townEntityId,int startingZoneId,LocalizableText locationNameText,Entity npcEntity){
		super(key,startingZoneId,townEntityId,locationNameText,npcEntity.Id,true);
		this.townEntityId = townEntityId;
		npcName = npcEntity.npcComponent.getFullName();
		npcNameText = npcEntity.npcComponent.getFullNameText();
		
		selectedItemAndQuantity = new ArrayList<SimpleItemStack>();
		selectedItemAndQuantity.add(new SimpleItemStack("elderberry", 3));
		ItemData selected = ItemBank.instance.get("elderberry");

		// If the item bank has no "elderberry", the constructor stops here, before the rewards,
		// title, description and dialog are set.
		if (selected == null){
			Logger.information("Elderberry - failed to find item");
			return;
		}
		
		this.selectedItem = selected.key;

		
		this.wisdomReward = 40;
		this.reputationReward = 2;
		rewardItems = new ArrayList<SimpleItemStack>();
		rewardItems.add(new SimpleItemStack("campsite_kit",1));
		
		
		String title = JavaScanner.M("Taste of the Outdoors");
		this.title = title;
		this.titleText = LocalizableText.T(title);


		
		LocalizableText itemAndQuantityStringText = SimpleItemStack.createListText(selectedItemAndQuantity);
		
		// Both the plain root string and the localizable form are stored, so callers reading
		// either field get the same text.
		LocalizableText descriptionText = LocalizableText.T("%1$s is offering a weighty reward for anybody who can bring him %2$s.",GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the required items, e.g. \"3 Elderberries\".\n"),npcNameText,itemAndQuantityStringText);
		this.description =descriptionText.rootText();
		this.descriptionText = descriptionText;		

		
		
		
		//EVENTS:
		dialogueExtenders.add(new ElderberryQuestOfferDialog(this, npcEntityId));//communication between NPC and player.
		

	}//constructor




	
	@Override
	public Quest createQuest(GameContextService service) {
		Quest quest =  new Quest(this.getQuestDefinition().key,this);
		quest.title = this.title;
		quest.titleText = this.titleText;
		LocalizableText itemAndQuantityStringText = SimpleItemStack.createListText(selectedItemAndQuantity);
		LocalizableText descriptionText = LocalizableText.T("I've agreed to fulfill %1$s's request and bring him %2$s.",GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the required items, e.g. \"3 Elderberries\".\n"),npcNameText,itemAndQuantityStringText);
		
		// The stage's start time is the world time in ticks at the moment createQuest runs.
		long time = service.worldTime.getTimeInTicks();
		quest.currentStage = new ElderberryQuestStage1(quest, descriptionText,time,this);
		quest.showCompleted=true;
		return quest;
	}



	@Override
	public LocalizableText getRewardDescription(GameContextService service) {	
		
		// Each reward stack is converted to its display form, and the results are joined into one
		// localized list; for example, a single campsite_kit stack gives a one-entry list.
		ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();
		
		for (SimpleItemStack item : rewardItems){
			displayStack.add(item.getDisplay());
		}
		
		return SimpleStack.createListText(displayStack);
	}




	@Override
	public LocalizableText getTimeDescription(GameContextService service) {
		return LocalizableText.T("Unlimited");
	}

	
	
	//--------------------------------------
	//SERIALIZATION
	//--------------------------------------

	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// The default fields are read first. If npcNameText is still null, it is rebuilt from the
		// plain npcName string so that later text building has a value.
		input.defaultReadObject();
		if (npcNameText == null){
			npcNameText = LocalizableText.getCompatible(npcName);
		}
	}//readObject
	
	

}
