/*
 * Adds one repeat-visit reply to the Leafborn NPC's menu. The player's question about the Nyris
 * Vine leads to a single node of two dismissive lines, and that node ends the conversation without
 * touching the quest.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;

public class BloomingDreadLeafbornAnnoyanceDialog extends DialogExtender {
	private static final long serialVersionUID = 1L;

	public BloomingDreadLeafbornAnnoyanceDialog() {
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// The quest context is fetched on every check, so only the NPC whose id the context
		// currently records as the Leafborn gets this extension.
		BloomingDreadQuestContext questContext = BloomingDreadQuestActions.getQuestContext();
		return entity.Id == questContext.leafbornEntityId;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable menu there is nowhere to attach the reply, so nothing is
		// registered.
		if (menu == null)
			return;

		String key = conversation.makeRootKey("blooming_dread", "leafborn_followup");
		String _ANNOYED_RESPONSE = conversation.makeKey(key);

		menu.addResponse(
			LocalizableText.T("About the Nyris Vine..."),
			_ANNOYED_RESPONSE
		);

		DialogOption.create(_ANNOYED_RESPONSE)
			.addText(LocalizableText.T("Didn't I already tell you? This is not our concern."))
			.addText(LocalizableText.T("Why do you persist? The vine is your problem, not ours."))
			.addExitAction()
			.applyTo(conversation);
	}
}
