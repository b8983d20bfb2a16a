/*
 * Item-delivery stage of the weapon experiment quest. The player must bring the offer's items to
 * the quest giver, and the dialog extender registered here handles that hand-in. Once the hand-in
 * succeeds, nextStage builds the waiting stage.
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage1 extends QuestStage {

	private static final long serialVersionUID = 8096445743823750899L;
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;

	public WeaponExperimentQuestStage1(Quest quest, LocalizableText descriptionText, long startTime,
			WeaponExperimentQuestOffer questOffer, int days) {
		super(descriptionText, startTime);
		this.questOffer = questOffer;
		this.quest = quest;

		// Stage lengths are counted in world ticks, 72000 per day, the same span the stage 2
		// readiness check uses. For example, days = 3 gives expires = startTime + 216000.
		expires = startTime + 72000L * days;
		// Registers this stage's hand-in dialog, which is offered only to the NPC whose id matches
		// the offer's quest giver.
		dialogueExtenders.add(new WeaponExperimentQuestStage1Dialog(quest, questOffer));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		// The next stage starts at the current world tick, which stage 2's dialog uses as the base
		// of its one-day wait. That stage gets 14 days before it expires.
		long startTime = service.worldTime.getTimeInTicks();

        LocalizableText descriptionText = LocalizableText.T(
                "%1$s has begun work on the weapon, asking me to return after 1 day has passed so I can test\n" + "it in battle.\n",
                GameContextService.LocalizationDescription.__description__("%1$s is name of the quest giver NPC."), questOffer.npcNameText);

		return new WeaponExperimentQuestStage2(quest, descriptionText, startTime, questOffer, 14);
	}

	@Override
	public int getTargetLocationEntityId() {
		return questOffer.townEntityId;
	}

}
