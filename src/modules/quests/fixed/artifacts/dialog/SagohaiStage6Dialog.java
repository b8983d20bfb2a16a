/*
 * Builds Sagohai's conversation after the staff is back. The Yes? opening gains the shared
 * standard responses plus one reply that leads to a single explanatory node. That node's only
 * action is the cellar meeting, followed by an exit action.
 */
package modules.quests.fixed.artifacts.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

/** Sagohai's dialog after the staff is returned;
 * he asks the player to meet him in his cellar.
 * */
public class SagohaiStage6Dialog extends DialogExtender {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService ctx, Entity entity) {
		if (entity.npcComponent == null) return false;
		if (entity.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	@Override
	public void apply(GameContextService ctx, Entity entity, DialogConversation dialog) {
		final var QUEST_KEY = dialog.makeRootKey("artifacts_stage_6");
		
		// Stage 6 - Wrapping up
		final var _START = dialog.makeKey(QUEST_KEY);
		final var _WORK = dialog.makeKey(QUEST_KEY);
		
		ArtifactQuestActions.getQuestContext();
		
		DialogOption main = DialogOption.create(_START)
			.addText(T("Yes?"))
			.addResponse(T("What's next?"), _WORK)
			.applyTo(dialog);
		
		// The shared responses are appended to the opening option after its What's next? reply was
		// added and after it was applied to the dialog.
		SagohaiSharedDialog.addStandardMainResponses(dialog, QUEST_KEY, main);
		
		DialogOption.create(_WORK)
			.addText(T("What's next? Right, right. With my staff back, my thoughts are finally clearing."))
			.addText(T("You've been remarkably helpful, you know. First the beast, then my staff... It's clear you possess a competence that is... well, it's a rare find these days."))
			.addText(T("Which leads me to my cellar. It wasn't the potatoes that drew that creature, not really. It was drawn to my work. My *real* work."))
			.addText(T("Words won't do it justice. Meet me down there. There's something I want to show you."))
			.addAction(() -> ArtifactQuestActions.meetSagohaiInCellar())
			.addExitAction()
			.applyTo(dialog);
		
		dialog.setStart(_START);
	}

}
