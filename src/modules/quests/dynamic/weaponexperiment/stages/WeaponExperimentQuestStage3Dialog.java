/*
 * Adds the report-back branch to the quest giver's conversation during stage 3. Picking it
 * compares the stage's kill counter, which the monster tracker raises, with the required amount.
 * On success the player receives rewardItems2 plus the wisdom and reputation rewards, and the
 * quest completes. Otherwise the NPC repeats the task. Each outcome ends the conversation.
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.KeyPair;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizablePluralize;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage3Dialog extends DialogExtender {
	private static final long serialVersionUID = -3374360909003806982L;
	
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;
	public final WeaponExperimentQuestStage3 stage;

	public WeaponExperimentQuestStage3Dialog(Quest quest, WeaponExperimentQuestStage3 weaponExperimentQuestStage3, WeaponExperimentQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
		this.stage = weaponExperimentQuestStage3;
	}

	@Override
	public boolean isValid(GameContextService service, Entity npc) {
		if (npc.Id != questOffer.npcEntityId) { return false; }
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation dialog) {
		DialogOption menu = dialog.getExtendableOption();
		if (menu == null) { return; }

		String key = dialog.makeRootKey("weapon_experiment");
		String _RESPOND = dialog.makeKey(key);
		String _SUCCESS = dialog.makeKey(key);
		String _FAIL = dialog.makeKey(key);

		KeyPair killEnemy = questOffer.killEnemy;
		// Used only in the fail text; it shows the full required count, not the number still
		// remaining.
		LocalizablePluralize monsterListText = LocalizableText.T(killEnemy.key).pluralize(killEnemy.amount);

		// Reads the counter on the stage object when the condition is evaluated, so kills tracked
		// after the dialog was built still count. For example, 3 of 4 required goes to _FAIL, and
		// 4 of 4 goes to _SUCCESS.
		ICondition killedEnemies = context -> {
			return this.stage.killedEnemies >= questOffer.killEnemy.amount;
		};

		menu.addResponse(LocalizableText.T("I've finished testing the weapon."), _RESPOND);
		DialogOption.create(_RESPOND).addPath(killedEnemies, _SUCCESS).addPath(_FAIL).applyTo(dialog);

		// Pays the reward and completes the quest but does not clear the conversation; the success
		// node adds the clear as a second action after this one.
		ICommand success = () -> {
			service.playerInventory.addItems(questOffer.rewardItems2, true);
			service.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};

		// Uses the same key test as stage 2, so the closing lines match the quality wording the
		// player saw when collecting the weapon.
		boolean isMaxQuality = questOffer.weaponKey.contains("4");

		if (isMaxQuality) {

			DialogOption.create(_SUCCESS)
					.addText(LocalizableText.T("By the sound of it the weapon did spectacularly."))
					.addText(LocalizableText.T("Here is your reward as promised."))
					.addText(LocalizableText.T("You can keep the weapon too, I can always make another."))
					.addAction(success)
					.addAction(() -> service.dialogService.clearConversation())
					.applyTo(dialog);

		} else {

			DialogOption.create(_SUCCESS)
					.addText(LocalizableText.T("Hmm, sounds like it did alright. I'll have to keep working on my process."))
					.addText(LocalizableText.T("Here is your reward as promised. You can keep the weapon too."))
					.addAction(success)
					.addAction(() -> service.dialogService.clearConversation())
					.applyTo(dialog);
		}

		// Repeats the weapon name and the enemy count pluralized by the required amount.
		DialogOption.create(_FAIL)
				.addText(LocalizableText.T(
						"Hmm, not quite. Come back when you've used the %1$s to slay %2$s.",
						GameContextService.LocalizationDescription.__description__("%1$s is the name of the experimental weapon, e.g. \"Masterwork Bow\".\n\n" +
                                "%2$s is the number and type of enemies the player needs to slay, e.g. \"4 bandits\".\n"),
						questOffer.getWeaponNameText(), monsterListText))
				.addAction(() -> service.dialogService.clearConversation())
				.applyTo(dialog);

	}
}
