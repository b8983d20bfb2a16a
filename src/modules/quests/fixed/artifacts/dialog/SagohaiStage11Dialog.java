/*
 * Gives the Sagohai NPC a reminder conversation: a welcome node offers a reply leading to a
 * reminder of the current task, which forwards back to the welcome. It uses the same NPC check as
 * the stage 10 extender, and the shared standard responses are attached to the welcome node.
 */
package modules.quests.fixed.artifacts.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.localization.LocalizableText;

public class SagohaiStage11Dialog extends DialogExtender {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// Only entities with an NPC component whose source is Sagohai pass; the null check must
		// precede reading source.
		if (entity.npcComponent == null)
			return false;
		if (entity.npcComponent.source != NpcType.Sagohai)
			return false;
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

		String key = conversation.makeRootKey("artifacts_stage_13");
		String _START = conversation.makeKey(key);
		String _REMINDER = conversation.makeKey(key);

		// The applied option is kept in main so the shared responses can be added to it
		// afterwards.
		DialogOption main = DialogOption.create(_START)
			.addText(LocalizableText.T("Welcome back."))
			.addResponse(LocalizableText.T("What was I supposed to do again?"), _REMINDER)
			.applyTo(conversation);

		// Passing the conversation, root key and main node lets the shared replies join the
		// welcome node alongside the reminder reply.
		SagohaiSharedDialog.addStandardMainResponses(conversation, key, main);


		DialogOption.create(_REMINDER)
			.addText(LocalizableText.T("Our goal is to identify the ruins the Oraculum has shown us. I am still reviewing my maps and ancient histories, but I've found no matches yet."))
			.addText(LocalizableText.T("Your role is to search for the answer out in the world. Listen for talk of strange magics or other disturbances."))
			.addForwardedPath(_START)
			.applyTo(conversation);

		conversation.setStart(_START);
	}
}
