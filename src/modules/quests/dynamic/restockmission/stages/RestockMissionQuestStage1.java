/*
 * Holds the single tracked stage of a restock mission. It expires a given number of days after its
 * start time, points the player at the offer's town, and attaches the dialog where the items are
 * handed in.
 */
package modules.quests.dynamic.restockmission.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.restockmission.RestockMissionQuestOffer;

public class RestockMissionQuestStage1 extends QuestStage {
	
	private static final long serialVersionUID = -522682132551025911L;
	private final RestockMissionQuestOffer questOffer;
	
	public RestockMissionQuestStage1(Quest quest, LocalizableText descriptionText, long startTime, RestockMissionQuestOffer questOffer, int days) {
		super(descriptionText, startTime);
		this.questOffer = questOffer;
		// 72000 ticks per day
		this.expires = startTime + 72000L * days;
		this.dialogueExtenders.add(new RestockMissionQuestStage1Dialog(quest, questOffer));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		// No stage is built to follow this one, so the method returns null.
		return null;
	}

	@Override
	public int getTargetLocationEntityId() {
		return questOffer.townEntityId;
	}

}
