/*
 * The stage an accepted hungry appetite quest starts in. It sets an expiry a number of days after
 * the acceptance tick, points the quest at the offer's town and installs the turn-in dialog on the
 * quest giver.
 */
package modules.quests.dynamic.hungryappetite.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.hungryappetite.HungryAppetiteQuestOffer;

public class HungryAppetiteQuestStage1 extends QuestStage {
	private static final long serialVersionUID = 8127044010669702109L;
	private final HungryAppetiteQuestOffer questOffer;

	public HungryAppetiteQuestStage1(Quest quest, LocalizableText descriptionText, long startTime, HungryAppetiteQuestOffer questOffer, int days) {
		super(descriptionText, startTime);
		this.questOffer = questOffer;
		// 60 * 60 * 20 = 72000 ticks per day. For 3 days starting at tick 1000, the quest expires
		// at tick 217000.
		expires = startTime + (60L * 60 * 20) * days;

		dialogueExtenders.add(new HungryAppetiteQuestStage1Dialog(quest, questOffer));
	}

	/**
	 * @see dot.quests.data.QuestStage#nextStage(dot.GameContextService)
	 **/
	@Override
	public QuestStage nextStage(GameContextService game) {
		// Returning null means no stage follows this one; the turn-in dialog completes the quest
		// directly.
		return null;
	}

	/**
	 * @see dot.quests.data.QuestStage#getTargetLocationEntityId()
	 **/
	@Override
	public int getTargetLocationEntityId() {
		return questOffer.townEntityId;
	}
}
