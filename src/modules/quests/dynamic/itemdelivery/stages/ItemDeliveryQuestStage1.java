/*
 * First stage of an item delivery quest. It sets an expiry from its start tick and day count,
 * points the quest at the delivery location, and registers two dialog extenders: one for the quest
 * giver and one for the delivery recipient. When the recipient's dialog asks the quest service to
 * advance, nextStage builds a stage 2 that sends the player back to the giver for the reward.
 */
package modules.quests.dynamic.itemdelivery.stages;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.util.List;

import modules.quests.dynamic.itemdelivery.ItemDeliveryQuestOffer;

public class ItemDeliveryQuestStage1 extends QuestStage
{
	private static final long serialVersionUID = 8127044010669702109L;
	private final ItemDeliveryQuestOffer questOffer;
	private final Quest quest;

	public ItemDeliveryQuestStage1(Quest quest, LocalizableText description, long startTime, ItemDeliveryQuestOffer questOffer, int days)
	{
		super(description, startTime);

		this.quest = quest;
		this.questOffer = questOffer;

		// Expires after the given number of days.
		this.expires = startTime + 72000L * days;

		this.dialogueExtenders.add(new ItemDeliveryQuestStage1Dialog(quest, questOffer));
		// The recipient extender gets this stage so it can read startTime when judging how late
		// the delivery is.
		this.dialogueExtenders.add(new ItemDeliveryQuestStage1DialogTarget(quest, questOffer, this));
	}

	@Override
	public boolean requiresLocation(Entity locationEntity)
	{
		// Only the offer's delivery location counts as required; any other location entity gives
		// false.
		if (questOffer.deliverToLocationId == locationEntity.Id)
			return true;

		return false;
	}

	@Override
	public QuestStage nextStage(GameContextService context)
	{
		long time = context.worldTime.getTimeInTicks();
		LocalizableText nextStageDescription = LocalizableText.T("I've delivered the %1$s. I should return to %2$s in %3$s for my reward.", GameContextService.LocalizationDescription.__description__("%1$s is the name of the item that was delivered.\n\n%2$s is the name of the quest giver NPC.\n\n%3$s is the name of the location where the quest was given.\n"), questOffer.deliverItem.item.nameText, questOffer.npcNameText, questOffer.startingLocationNameText);
		// Stage 2 starts at the current world tick, not at this stage's start time.
		QuestStage stage = new ItemDeliveryQuestStage2(quest, nextStageDescription, time, questOffer);

		return stage;
	}

	@Override
	public List<Integer> getProtectedNpcs()
	{
		List<Integer> ids = super.getProtectedNpcs();

		ids.addAll(questOffer.getProtectedNpcs());

		return ids;
	}

	@Override
	public int getTargetLocationEntityId()
	{
		return questOffer.deliverToLocationId;
	}
}
