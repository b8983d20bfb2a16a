/*
 * Waiting stage between handing in the items and testing the weapon. Its dialog lets the player
 * collect the weapon once a day of ticks has passed since startTime. nextStage then builds the
 * testing stage, describing the weapon and the enemies to kill from the offer's data.
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.data.items.KeyPair;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizablePluralize;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage2 extends QuestStage {

	private static final long serialVersionUID = 8547439998520825142L;
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;

	@Deprecated
	private String basicDescription;

	public WeaponExperimentQuestStage2(Quest quest, LocalizableText descriptionText, long startTime,
			WeaponExperimentQuestOffer questOffer, int days) {
		super(descriptionText, startTime);
		this.questOffer = questOffer;
		this.quest = quest;

		// With the 14 days that stage 1 passes in, expires = startTime + 1008000 ticks.
		expires = startTime + 72000L * days;
		// The dialog keeps a reference to this stage so its readiness check can read startTime.
		dialogueExtenders.add(new WeaponExperimentQuestStage2Dialog(quest, this, questOffer));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		WorldTime worldTime = service.worldTime;
		long startTime = worldTime.getTimeInTicks();

		KeyPair killEnemy = questOffer.killEnemy;
		// Pluralizes the enemy key by the required count, giving text such as the "4 bandits" in
		// the description's own example.
		LocalizablePluralize enemyText = LocalizableText.T(killEnemy.key).pluralize(killEnemy.amount);

		LocalizableText descriptionText = LocalizableText.T(
                "The experimental weapon is finished and I've agreed to test its effectiveness in battle. %1$s\n" +
                "has instructed me to use the %2$s to slay %3$s and report back the results.\n",
				GameContextService.LocalizationDescription.__description__("%1$s is name of the quest giver NPC.\n\n" +
                        "%2$s is the name of the experimental weapon, e.g. \"Masterwork Bow\".\n\n" +
                        "%3$s is the number and type of enemies player needs to slay, e.g. \"4 bandits\".\n"), questOffer.npcNameText,
                questOffer.getWeaponNameText(), enemyText);

		// The testing stage starts at the current tick and gets 30 days, so it expires 2160000
		// ticks later.
		return new WeaponExperimentQuestStage3(quest, descriptionText, startTime, questOffer, 30);
	}

	@Override
	public int getTargetLocationEntityId() {
		return questOffer.townEntityId;
	}

}
