/*
 * Adds a single reminder for the fourth stage of the Blooming Dread quest to the startEntityId
 * entity's conversation. The extendable option gets one response that leads to a text-only node,
 * which names the Leafborn NPC and location from the quest context and then exits. No action is
 * attached, so this dialog never advances the stage.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;

public class BloomingDreadQuestStage4Dialog extends DialogExtender implements IHasRequirements {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		var questContext = BloomingDreadQuestActions.getQuestContext();
		// True only for the entity whose Id equals the context's startEntityId.
		return entity.Id == questContext.startEntityId;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) {
			return;
		}

		var context = BloomingDreadQuestActions.getQuestContext();

		String key = conversation.makeRootKey("blooming_dread", "4");
		String _REMINDER = conversation.makeKey(key);

		menu.addResponse(T("About the Nyris Vine..."), _REMINDER);

		// Both placeholders are filled from the context's full-name and location texts, and the
		// description string tells translators what %1$s and %2$s hold.
		DialogOption.create(_REMINDER)
			.addText(T("You haven't spoken to the Leafborn yet, have you?"))
			.addText(T("I strongly urge you to seek them out. They may have the answers we need."))
			.addText(T("Find %1$s at %2$s. They're likely our best hope for understanding this plant.", 
					__description__("%1$s is the name of the NPC.\n\n%2$s is the name of the location where the NPC is located.\n"),
					 context.leafbornEntityFullNameText,context.locationLeafbornNameText))
			.addExitAction()
			.applyTo(conversation);
	}

	/**
	 * Empty because this stage looks up no items or extenders by id.
	 */
	@Override
	public void checkRequirements() {
	}

}
