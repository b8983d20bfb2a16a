/*
 * Builds the Sagohai conversation for the stage where the cellar creature is still alive. The
 * player can claim a kill, ask for a reminder or, when allowed, get a replacement cellar key.
 * isValid accepts only entities with an NPC component of type Sagohai, and apply registers the
 * options under the "artifacts_stage3" root and starts at _START.
 */
package modules.quests.fixed.artifacts.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

public class SagohaiStage3Dialog extends DialogExtender {
	private static final long serialVersionUID = 1827601924181086103L;
	
	public boolean isValid(GameContextService service, Entity npc) {
		if (npc.npcComponent == null) return false;
		if (npc.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		String key = conversation.makeRootKey("artifacts_stage3");
		String _START = conversation.makeKey(key);
		String _LOST_KEY = conversation.makeKey(key);
		String _REMINDER = conversation.makeKey(key);
		String _KILLED_NO = conversation.makeKey(key);
		
		// The lost-key response is offered only when this condition holds. The decision is
		// delegated to ArtifactQuestActions.shouldGiveNewKey.
		ICondition shouldGiveNewKey = (s) -> ArtifactQuestActions.shouldGiveNewKey(s);
		
		DialogOption main = DialogOption.create(_START)
			.addText(LocalizableText.T("Yes?"))
			.addResponse(LocalizableText.T("I killed the beast."), _KILLED_NO)
			.addResponse(LocalizableText.T("What was I supposed to do again?"), _REMINDER)
			.addResponseIf(LocalizableText.T("I lost the key to the cellar."), _LOST_KEY, shouldGiveNewKey)
			.applyTo(conversation);
		
		SagohaiSharedDialog.addStandardMainResponses(conversation, key, main);
		
		// At this stage the kill claim is always refused. The response has no condition, so it
		// answers the same way whatever the player has done.
		DialogOption.create(_KILLED_NO)
			.addText(LocalizableText.T("No you haven't. Come back when you've done the job."))
			.addExitAction()
			.applyTo(conversation);
		
		
		// Hands over the key through giveCellarKey and then exits. A further key needs a new pass
		// through the lost-key response.
		DialogOption.create(_LOST_KEY)
			.addText(LocalizableText.T("How did you manage that? The cellar is just around the corner."))
			.addText(LocalizableText.T("Thankfully I have a backup. Here you go, don't lose it again."))
			.addAction(() -> {
				ArtifactQuestActions.giveCellarKey();
			})
			.addExitAction()
			.applyTo(conversation);
		
		DialogOption.create(_REMINDER)
			.addText(LocalizableText.T("You forgot already?"))
			.addText(LocalizableText.T("There's a monster in my cellar. Scratches, noises, general menace. Dispatch it so I can once again access my potatoes."))
			.addText(LocalizableText.T("Cellar's just over there. Use the key I gave you unlock it."))
			.addExitAction()
			.applyTo(conversation);
		
		conversation.setStart(_START);
	}
}
