/*
 * Adds the "is the weapon ready" branch to the quest giver's conversation during stage 2. Picking
 * it checks whether 72000 ticks have passed since the stage began; if not, the NPC sends the
 * player away. If so, the NPC pays rewardItems1 and offers a choice. Accepting the test advances
 * to stage 3 and hands over the weapon, while declining completes the quest at once. The NPC's
 * wording depends on whether the offer's weapon key contains "4".
 */
package modules.quests.dynamic.weaponexperiment.stages;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.KeyPair;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizablePluralize;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.weaponexperiment.WeaponExperimentQuestOffer;

public class WeaponExperimentQuestStage2Dialog extends DialogExtender {
	private static final long serialVersionUID = 3892109021425565980L;
	
	private final WeaponExperimentQuestOffer questOffer;
	private final Quest quest;

	public final WeaponExperimentQuestStage2 stage;

	public WeaponExperimentQuestStage2Dialog(Quest quest, WeaponExperimentQuestStage2 weaponExperimentQuestStage2, WeaponExperimentQuestOffer questOffer) {
		this.questOffer = questOffer;
		this.quest = quest;
		this.stage = weaponExperimentQuestStage2;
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
		// Substituted wherever {monsterList} appears in the success text.
		LocalizablePluralize monsterListText = LocalizableText.T(killEnemy.key).pluralize(killEnemy.amount);

		// The weapon is ready one day after this stage started.
		ICondition timePassed = context -> {
			
			// Example: a stage started at tick 144000 is ready from tick 216000 on. The check uses
			// <=, so that exact tick already counts as ready.
			long finishedTime = this.stage.startTime + 72000L;
			long currentTime = service.worldTime.getTimeInTicks();

			return finishedTime <= currentTime;
		};

		menu.addResponse(LocalizableText.T("Is the weapon ready?"), _RESPOND);
		DialogOption.create(_RESPOND).addPath(timePassed, _SUCCESS).addPath(_FAIL).applyTo(dialog);

		// Declining still pays rewardItems1 and grants the wisdom and reputation rewards, then
		// ends the quest without handing over the weapon.
		ICommand decline = () -> {
			service.dialogService.clearConversation();
			service.playerInventory.addItems(questOffer.rewardItems1, true);
			service.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
		};

		ICommand success = () -> {
			service.dialogService.clearConversation();
			// Moves the quest on to the stage built by WeaponExperimentQuestStage2.nextStage, then
			// pays the same supplies reward as declining.
			service.questService.nextStage(quest);
			service.playerInventory.addItems(questOffer.rewardItems1, true);

			// The weapon is looked up by the offer's key. If ItemBank has no entry, a warning is
			// logged and the player gets no weapon, but the quest has already advanced.
			ItemData item = ItemBank.instance.get(questOffer.weaponKey);

			if (item != null) {
				service.playerInventory.addItemIdentified(item, 1, true);
			} else {
				Logger.warning("Weapon experiment quest - failed to find weapon to give to player.");
			}
		};

		// Only chooses the wording of the success node; both branches offer the same two responses
		// with the same commands.
		boolean isMaxQuality = questOffer.weaponKey.contains("4");

		if (isMaxQuality) {

			DialogOption.create(_SUCCESS)
					.addText(LocalizableText.T("It's done, and she is magnificent!"))
					.addText(LocalizableText.T("Here's your payment for the initial supplies."))
					.addText(LocalizableText.T("Say, would you be willing to help me test it?"))
					.addText(LocalizableText.T("Slay {monsterList} and report back. I'd pay handsomely AND let you keep it afterwards."))
					.withTextReplacement("{monsterList}", monsterListText)
					.addResponse(LocalizableText.T("Sure, I'll help you test it."), success)
					.addResponse(LocalizableText.T("No thanks (finish quest)."), decline)
					.applyTo(dialog);

		} else {
			
			DialogOption.create(_SUCCESS)
					.addText(LocalizableText.T("Well it didn't turn out exactly as I'd imagined, but I think it will still get the job done."))
					.addText(LocalizableText.T("Here's your payment for the initial supplies."))
					.addText(LocalizableText.T("Now I just need to prove that it works! If you use this to put down {monsterList} I'll gladly pay you extra."))
					.withTextReplacement("{monsterList}", monsterListText)
					.addResponse(LocalizableText.T("Sure, I'll help you test it."), success)
					.addResponse(LocalizableText.T("No thanks (finish quest)."), decline)
					.applyTo(dialog);
		}

		// Reached whenever timePassed is false.
		DialogOption.create(_FAIL).addText(LocalizableText.T("Shall I give you lessons on how time works?"))
				.addText(LocalizableText.T("The day isn't over. Come back tomorrow."))
				.addAction(() -> service.dialogService.clearConversation())
				.applyTo(dialog);
	}
}
