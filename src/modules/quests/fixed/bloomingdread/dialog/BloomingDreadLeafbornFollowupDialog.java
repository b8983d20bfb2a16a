/*
 * Offers a second Leafborn conversation in which the player can unlock a mutation cure for the
 * Renew ability. apply prepares a skill condition and an unlock command, then returns early if the
 * global unlock flag is already present. Otherwise it attaches an entry response and a node tree
 * that leads into a branch testing the player's nature_magic level. On success the unlock command
 * sets the global flag and updates the quest log. Failure or leaving only ends the talk.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.skills.PlayerSkills;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestLog;

public class BloomingDreadLeafbornFollowupDialog extends DialogExtender {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		BloomingDreadQuestContext questContext = BloomingDreadQuestActions.getQuestContext();
		// Only the NPC whose id the quest context records as the Leafborn qualifies.
		return entity.Id == questContext.leafbornEntityId;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null)
			return;

		BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
		// The condition below captures this object, so the skill level is read when the check node
		// is evaluated and not when the dialog is built.
		PlayerSkills playerSkills = service.playerSkills;

		String key = conversation.makeRootKey("blooming_dread", "leafborn_followup");

		String _INTRO = conversation.makeKey(key);
		String _CURIOUS_RESPONSE = conversation.makeKey(key);
		String _LEAFBORN_RESISTANCE = conversation.makeKey(key);
		String _LEAVE_WARNING = conversation.makeKey(key);
		String _SKILL_CHECK = conversation.makeKey(key);
		String _SKILL_SUCCESS = conversation.makeKey(key);
		String _SKILL_FAIL = conversation.makeKey(key);

		// The threshold is inclusive: a nature_magic level of 15 passes, and 14 falls through to
		// the failure node.
		ICondition skillCheckCondition = s -> playerSkills.getSkillLevel("nature_magic") >= 15;

		// This sets the same flag that the early return below tests. It then writes the cure entry
		// to the quest log and marks the quest as updated.
		ICommand upgradeRenew = () -> {
			service.globalDataService.setData("renew_cure_mutation_unlocked", true);
			service.questService.updateLog(context.quest, BloomingDreadQuestLog.cureUnlocked(context));
			service.questService.questUpdated(context.quest);
		};

		boolean isUnlocked = service.globalDataService.hasData("renew_cure_mutation_unlocked", true);

		// Once the cure is unlocked, the whole follow-up branch is left out, so this dialog offers
		// the reward only until it has been earned.
		if (isUnlocked)
			return;

		menu.addResponse(
			LocalizableText.T("About the Nyris Vine... again."),
			_INTRO
		);

		DialogOption.create(_INTRO)
			.addText(LocalizableText.T("You again? Persistent, aren't you? What is it this time?"))
			.addResponse(
				LocalizableText.T("Someone has been mutated by the vine."),
				_CURIOUS_RESPONSE
			)
			.applyTo(conversation);

		DialogOption.create(_CURIOUS_RESPONSE)
			.addText(LocalizableText.T("Mutated? You outsiders play with forces you barely comprehend, and yet you are shocked by their bite."))
			.addText(LocalizableText.T("The Mother gives and the Mother takes. This is her balance, the harmony of creation and destruction."))
			.addResponse(
				LocalizableText.T("I was hoping for your help. Do you know of a cure?"),
				_LEAFBORN_RESISTANCE
			)
			.applyTo(conversation);

		DialogOption.create(_LEAFBORN_RESISTANCE)
			.addText(LocalizableText.T("Even in this question I see the struggle in you."))
			.addText(LocalizableText.T("You fight yourself, you fight the vine, and on and on it goes."))
			.addText(LocalizableText.T("The vine grows because it must, just as you fight because you must."))
			.addResponse(
				LocalizableText.T("I'm not as foolish as you think. (requires 15 Nature Magic)"),
				_SKILL_CHECK
			)
			.addResponse(
				LocalizableText.T("Then I'll leave you be. Thanks for nothing."),
				_LEAVE_WARNING
			)
			.applyTo(conversation);

		// This node has no text and only routes the player. The conditional path is listed first,
		// and the unconditional path after it serves as the fallback for players below the
		// threshold.
		DialogOption.create(_SKILL_CHECK)
			.addPath(skillCheckCondition, _SKILL_SUCCESS)
			.addPath(_SKILL_FAIL)
			.applyTo(conversation);

		DialogOption.create(_SKILL_SUCCESS)
			.addText(LocalizableText.T("...You tread closer to understanding than most. Perhaps there is a path forward."))
			.addText(LocalizableText.T("The vine is a force of growth and corruption, a duality. It cannot be destroyed, only transformed."))
			.addText(LocalizableText.T("If your mastery of nature is true, I will show you the knowledge to heal its wounds."))
			.addText(LocalizableText.T("Your Renew ability can now mend what this corruption has twisted, restoring balance."))
			.addAction(upgradeRenew)
			.addExitAction()
			.applyTo(conversation);

		// Failure only exits. The flag stays unset, so the branch is offered again the next time
		// the dialog is built.
		DialogOption.create(_SKILL_FAIL)
			.addText(LocalizableText.T("You claim to understand, but lack the wisdom to wield it."))
			.addText(LocalizableText.T("Return to your towns, to your alchemies and experiments. This is a burden only nature can bear."))
			.addExitAction()
			.applyTo(conversation);

		DialogOption.create(_LEAVE_WARNING)
			.addText(LocalizableText.T("Seek balance, not control."))
			.addText(LocalizableText.T("There is nothing to fear, for The Mother tends to us all."))
			.addExitAction()
			.applyTo(conversation);
	}
}
