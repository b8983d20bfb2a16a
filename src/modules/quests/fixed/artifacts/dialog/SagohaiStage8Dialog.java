/*
 * Builds Sagohai's conversation while the player seeks the Cave of Dreams. An opening question
 * carries the shared cave questions and a Leave reply. A reminder node carries the shared
 * follow-up questions and a Back reply. The nodes built here attach no actions of their own.
 */
package modules.quests.fixed.artifacts.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

/** Sagohai's dialog while the player looks for the path
 * to the Cave of Dreams.
 * */
public class SagohaiStage8Dialog extends DialogExtender {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService ctx, Entity entity) {
		if (entity.npcComponent == null) return false;
		if (entity.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	@Override
	public void apply(GameContextService ctx, Entity entity, DialogConversation dialog) {
		final var QUEST_KEY = dialog.makeRootKey("artifacts_stage_8");
		
		// Stage 8 - Go to the Cave of Dreams
		final var _START = dialog.makeKey(QUEST_KEY);
		final var _REMINDER = dialog.makeKey(QUEST_KEY);
		
		DialogOption main = DialogOption.create(_START)
			.addText(T("Any news from the Leafborn? Have you found the path to the Cave of Dreams?"))
			.addResponse(T("What was I supposed to do again?"), _REMINDER)
			.applyTo(dialog);
		
		SagohaiSharedDialog.addCaveOfDreamsQuestions(dialog, main);
		// Leave is appended after the shared cave questions, on an option that was already applied
		// to the dialog.
		main.addExitResponse(T("[Leave]"));

		DialogOption reminder = DialogOption.create(_REMINDER)
			.addText(T("You must go to the Cave of Dreams."))
			.addText(T("Visit a Leafborn village and ask them for the path to this hidden place."))
			.applyTo(dialog);
		
		SagohaiSharedDialog.addRootFollowUpQuestions(dialog, reminder);
		
		// main.key is the _START key, so Back returns the player to the opening question.
		reminder.addResponse(T("[Back]"), main.key);
		
		dialog.setStart(_START);
	}

}
