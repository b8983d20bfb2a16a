/*
 * Builds one Living Water offer: a random time limit, the living_water item, the wisdom,
 * reputation and gold rewards, the title, the description and the offer dialog. Accepting leads to
 * createQuest, which opens the quest at LivingWaterQuestStage1 at the current world tick. After
 * deserialization, readObject rebuilds the NPC name text from the plain name when the stored data
 * lacks it.
 */
package modules.quests.dynamic.livingwater;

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

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.quests.dynamic.livingwater.stages.LivingWaterQuestStage1;

public class LivingWaterQuestOffer extends QuestOffer
{
	private static final long serialVersionUID = -4033156310218330434L;

	private final String npcName;
	
	private final int days;
	public String selectedItem;
	public final int townEntityId;
	public ArrayList<SimpleItemStack> rewardItems;
	
	private LocalizableText npcNameText;
	
	public LivingWaterQuestOffer(String questDefinitionKey, int startingLocationEntityId, int zoneEntityId, LocalizableText startingLocationNameText, Entity npcEntity)
	{
		super(questDefinitionKey, zoneEntityId ,startingLocationEntityId, startingLocationNameText, npcEntity.Id, true);

		// The town is the location where the offer was made.
		townEntityId = startingLocationEntityId;
		npcName = npcEntity.npcComponent.getFullName();
		npcNameText = npcEntity.npcComponent.getFullNameText();

		// Time limit in days from Utils.randInt(3,5); getTimeDescription shows it and createQuest
		// passes it to stage 1.
		days = Utils.randInt(3,5);
				
		ItemData item = ItemBank.instance.get("living_water");
		
		// If the item is missing the constructor stops here, leaving selectedItem, rewardItems,
		// the title and the description unset and no dialog attached.
		if (item == null)
		{
			Logger.warning("Living Water - failed to find item");
			return;
		}
		
		selectedItem = item.key;
		
		this.wisdomReward = 25;
		// One tenth of the wisdom reward, rounded: 25 / 10.0 = 2.5, which Math.round takes to 3.
		this.reputationReward = (int)Math.round(wisdomReward / 10.0);
		
		rewardItems = new ArrayList<SimpleItemStack>();
		// Gold is the item's standard price times 2 or 3, plus 25 times 1 to 3, then passed
		// through Utils.roundFive; for example, a price of 40 with rolls 2 and 1 gives 80 + 25 =
		// 105 before rounding.
		int goldAmount = (item.priceDetails.standardPrice * Utils.randInt(2, 3));
		goldAmount = goldAmount + (25 * Utils.randInt(1, 3)); 
		goldAmount = Utils.roundFive(goldAmount);
		rewardItems.add(new SimpleItemStack("gold", goldAmount));
		
		// JavaScanner.M yields the plain title, and the same string is then wrapped for
		// localization.
		String questTitle = JavaScanner.M("Quenching a Thirst");
		
		title = questTitle;
		titleText = LocalizableText.T(questTitle);		
		
		LocalizableText text = LocalizableText.T("%1$s will pay well for some %2$s to quench their thirst.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the name of the required item, e.g. \"Living Water\".\n"), this.npcNameText, item.nameText);		
		description = text.rootText();			
		
		this.descriptionText = text;		
		
		this.dialogueExtenders.add(new LivingWaterQuestOfferDialog(this, npcEntityId));
	}
	
	@Override
	public Quest createQuest(GameContextService context)
	{
		Quest quest = new Quest(this.getQuestDefinition().key, this);
		
		quest.title = this.title;
		quest.titleText = this.titleText;
	
		// Looks up selectedItem again, which the offer dialog may have reset to living_water.
		ItemData item = ItemBank.instance.get(this.selectedItem);
		LocalizableText description1 = LocalizableText.T("I've agreed to fulfill %1$s's request and bring him some %2$s.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the quest giver NPC.\n\n%2$s is the name of the required item, e.g. \"Living Water\".\n"), this.npcNameText, item.nameText);		
		
		long time = context.worldTime.getTimeInTicks();
		
		LivingWaterQuestStage1 stage1 = new LivingWaterQuestStage1(quest, description1, time, this, days);
		
		// Set our stage.
		quest.currentStage = stage1;
		quest.showCompleted = true;
		
		return quest;
	}	

	
	@Override
	public LocalizableText getRewardDescription(GameContextService context)
	{
		ArrayList<SimpleStack> display = new ArrayList<SimpleStack>();
		// Each reward stack is turned into its display form, and the list is joined into one text.
		for (SimpleItemStack stack : rewardItems)
		{
			display.add(stack.getDisplay());
		}
		
		return SimpleStack.createListText(display);
	}
	
	@Override
	public LocalizableText getTimeDescription(GameContextService context)
	{
		return LocalizableText.T("%1$s days", days);
	}
	
	// Restores the NPC name text from the plain name when it was not stored in the serialized data.
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		// defaultReadObject must run first so npcName is filled before it is used as the fallback.
		in.defaultReadObject();
		
		if (npcNameText == null)
			npcNameText = LocalizableText.getCompatible(npcName);
	}
}
