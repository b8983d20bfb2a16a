/*
 * Testing stage and end of the quest chain, since nextStage returns null. It holds the kill
 * counter and the base description that WeaponExperimentQuestStage3MonsterTracking updates, and
 * the report-back dialog reads the same counter.
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;

import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage3 extends QuestStage {

	private static final long serialVersionUID = 2530837085067260311L;
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;

	/**
	 * The base text is kept separately so that progress lines can be appended to it without piling
	 * up. killedEnemies counts qualifying kills and is stopped at the required amount by the
	 * tracker.
	 */
	public String basicDescription;
	public int killedEnemies;
	public LocalizableText basicDescriptionText;

	public WeaponExperimentQuestStage3(Quest quest, LocalizableText descriptionText, long startTime,
			WeaponExperimentQuestOffer questOffer, int days) {
		super(descriptionText, startTime);
		this.basicDescription = descriptionText.rootText();
		this.basicDescriptionText = descriptionText;
		this.questOffer = questOffer;
		this.quest = quest;

		// With the 30 days that stage 2 passes in, the player has 2160000 ticks to finish the
		// kills.
		expires = startTime + 72000L * days;
		dialogueExtenders.add(new WeaponExperimentQuestStage3Dialog(quest, this, questOffer));
		// The tracker is registered as a dungeon listener, so kills are counted through the event
		// bus and not inside the dialog.
		dungeonListeners.add(new WeaponExperimentQuestStage3MonsterTracking(questOffer, quest, this));
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		// This is the last stage...
		return null;
	}

	@Override
	public int getTargetLocationEntityId() {
		return questOffer.townEntityId;
	}
	
	/**
	 * If the deserialized stream leaves basicDescriptionText null, it is rebuilt from the plain
	 * basicDescription string so the tracker has a base text to extend.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		if (basicDescriptionText == null) {
			basicDescriptionText = LocalizableText.getCompatible(basicDescription);
		}
	}
}
