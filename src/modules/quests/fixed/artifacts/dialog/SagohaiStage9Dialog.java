/*
 * Builds Sagohai's conversation once the Cave of Dreams is healed. The opening leads to a
 * completion node that offers to turn the Oraculum on again or to leave. Confirming reaches a node
 * that runs two quest actions in sequence.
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

/** Sagohai's dialog after the player has healed the Cave of Dreams;
 * the Oraculum is turned on again.
 * */
public class SagohaiStage9Dialog extends DialogExtender {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService ctx, Entity entity) {
		if (entity.npcComponent == null) return false;
		if (entity.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	@Override
	public void apply(GameContextService ctx, Entity entity, DialogConversation dialog) {
		final var QUEST_KEY = dialog.makeRootKey("artifacts_stage_11");
		
		// Stage 11 - Cave of Dreams done
		final var _START = dialog.makeKey(QUEST_KEY);
		final var _COMPLETED = dialog.makeKey(QUEST_KEY);
		final var _SHOW = dialog.makeKey(QUEST_KEY);
		
		DialogOption main = DialogOption.create(_START)
			.addText(T("You're back! I was so worried. The Oraculum went out recently, so I assumed either you'd succeeded or... well the opposite."))
			.addResponse(T("I found the cave! It had infected roots, I healed them."), _COMPLETED)
			.applyTo(dialog);
		
		// The shared cave questions are placed after the completion reply and before the Leave
		// reply.
		SagohaiSharedDialog.addCaveOfDreamsQuestions(dialog, main);
		main.addExitResponse(T("[Leave]"));

		DialogOption.create(_COMPLETED)
			.addText(T("That's fantastic news. You've done what even I could not. You've given me hope."))
			.addText(T("I was having second thoughts since the moment you left. That cave is known to be the strangest of places, I hope it wasn't too bad."))
			.addText(T("Perhaps the world will steady now. I almost dare to believe it."))
			.addText(T("If the corruption is healed, the Oraculum will show us calm. Let us turn it on again and see if the image has faded."))
			.addResponse(T("Turn it on. I'm ready."), _SHOW)
			.addExitResponse(T("[Leave]"))
			.applyTo(dialog);
		
		// The second turn-on action is added before the stage change; this node adds no exit
		// action or responses after its text.
		DialogOption.create(_SHOW)
			.addText(T("Alright... here goes"))
			.addAction(() -> ArtifactQuestActions.turnOnSagohaiConduit2())
			.addAction(() -> ArtifactQuestActions.nextStageTempest())
			.applyTo(dialog);
		
		dialog.setStart(_START);
	}

}
