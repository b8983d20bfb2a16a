/*
 * Second and last stage of the item delivery quest. It keeps the offer's NPCs protected, points
 * the player at the offer's town, and adds the giver dialog that pays out and completes the quest.
 */
package modules.quests.dynamic.itemdelivery.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.util.List;

import modules.quests.dynamic.itemdelivery.ItemDeliveryQuestOffer;

public class ItemDeliveryQuestStage2 extends QuestStage
{
	private static final long serialVersionUID = 8127044010669702109L;
	private final ItemDeliveryQuestOffer questOffer;
	private final Quest quest;

	public ItemDeliveryQuestStage2(Quest quest, LocalizableText description, long startTime, ItemDeliveryQuestOffer questOffer)
	{
		super(description, startTime);
		
		this.quest = quest;
		this.questOffer = questOffer;
		
		// Set to -1 rather than a start-plus-days tick as in stage 1.
		this.expires = -1;
		
		this.dialogueExtenders.add(new ItemDeliveryQuestStage2Dialog(quest, questOffer, this));
	}

	@Override
	public List<Integer> getProtectedNpcs()
	{
		List<Integer> ids = super.getProtectedNpcs();
		
		ids.addAll(questOffer.getProtectedNpcs());
		
		return ids;
	}	
	
	@Override
	public QuestStage nextStage(GameContextService context)
	{
		// No further stage follows; the quest ends through completeQuest in
		// ItemDeliveryQuestStage2Dialog.
		QuestStage stage = null;
		
		return stage;
	}
	
	@Override
	public int getTargetLocationEntityId()
	{
		return questOffer.townEntityId;
	}	
}
