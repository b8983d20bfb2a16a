/*
 * Builds a four-node conversation for the Sagohai NPC. The opening can either exit or lead to an
 * explanation. The explanation can go back or lead on to a plan node, whose single reply leads to
 * a node that runs two quest actions and then ends the dialog. isValid limits the extender to
 * entities with an NPC component whose source is Sagohai. apply makes every node key from one root
 * key, then builds the nodes and marks the opening as the start.
 */
package modules.quests.fixed.artifacts.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

public class SagohaiStage10Dialog extends DialogExtender {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// The null check comes first so the source comparison below never dereferences a missing
		// component on non-NPC entities.
		if (entity.npcComponent == null)
			return false;
		if (entity.npcComponent.source != NpcType.Sagohai)
			return false;
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

		String key = conversation.makeRootKey("artifacts_stage_12");
		// All node keys are made from the root before any node is built, because responses point
		// at keys of nodes that are defined further down.
		String _START = conversation.makeKey(key);
		String _EXPLAIN = conversation.makeKey(key);
		String _THE_PLAN = conversation.makeKey(key);
		String _EXIT = conversation.makeKey(key);

		DialogOption.create(_START)
				.addText(LocalizableText.T("Just as I feared... cleansing the Cave of Dreams was only the beginning."))
				.addText(LocalizableText.T("The Oraculum has found another place tainted by the Corruption."))
				.addResponse(LocalizableText.T("What is it?"), _EXPLAIN)
				.addExitResponse(LocalizableText.T("[Leave]"))
				.applyTo(conversation);

		DialogOption.create(_EXPLAIN)
				.addText(LocalizableText.T("It appears to be stone ruins. On the surface, unremarkable."))
				.addText(LocalizableText.T("But the Oraculum wouldn't be showing us a simple pile of rocks unless it had a deeper significance to the Corruption."))
				.addResponse(LocalizableText.T("So, what do we do now?"), _THE_PLAN)
				.addForwardedResponse(LocalizableText.T("[Back]"), _START)
				.applyTo(conversation);

		DialogOption.create(_THE_PLAN)
				.addText(LocalizableText.T("I will see what I can learn from my books. If the Oraculum is showing us this place, these ruins must have some significance."))
				.addText(LocalizableText.T("In the meantime, you should investigate as well. You've seen the Corruption firsthand in the cave. Seek out similar signs, or listen for rumors of them."))
				.addText(LocalizableText.T("Let us hope we are not already too late."))
				.addResponse(LocalizableText.T("I'll see what I can find."), _EXIT)
				.applyTo(conversation);

		// This is the only path in this dialog that advances the quest: the two actions run in the
		// order shown, then the exit action closes the conversation, while leaving from the
		// opening skips both.
		DialogOption.create(_EXIT)
			.addAction(() -> {
				ArtifactQuestActions.agreedToVisitTempestOrder();
				ArtifactQuestActions.questInProgressNotify2();
			})
			.addExitAction()
			.applyTo(conversation);

		// The conversation opens at _START whatever order the nodes were applied in.
		conversation.setStart(_START);
	}
}
