/*
 * Dialog factory for the courier who carries Mermo's letter. After the letter flag is set, it
 * offers only a farewell line. Before that, its single option runs the quest update, gives the
 * letter item, clears the NPC's drop items, and exits.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.dialog.dialogs.SharedDialog;
import modules.factions.gremlins.quests.gremlinsgrief.stages.GremlinsGriefStage1;

public class MermosCourierDialog extends DialogConversationFactory {
	public MermosCourierDialog() {
		super("mermos_courier");
	}

	@Override
	public DialogConversation create(GameContextService services, Entity npc) {
		DialogConversation dialog = new DialogConversation();
		// Uses the fixed root "courier" rather than the factory key.
		String rootKey = dialog.makeRootKey("courier");
		String keyStart = dialog.makeKey(rootKey);

		if (services.hasFlag(GremlinsGriefQuestContext.FLAG_GaveLetter)) {
			DialogOption.create(keyStart)
			.addText(LocalizableText.T("I better be off now."))
			.addExitAction()
			.applyTo(dialog);
			dialog.setStart(keyStart);
			return dialog;
		}

		// The flag is checked again inside the command because the dialog is built before the
		// action runs. This guard keeps the flag and the stage change to a single application.
		ICommand updateQuest = () -> {
			if (services.hasFlag(GremlinsGriefQuestContext.FLAG_GaveLetter)) {
				return;
			}
			services.setFlag(GremlinsGriefQuestContext.FLAG_GaveLetter);
			Quest quest = GremlinsGriefActions.getQuest();
			// The quest advances only while its current stage is GremlinsGriefStage1. At any later
			// stage, only the flag is set.
			if (quest.currentStage instanceof GremlinsGriefStage1) {
				services.questService.nextStage(quest);
			}
		};


		//@formatter:off
		DialogOption.create(keyStart)
		.addText(LocalizableText.T("Letter for you."))
		.addText(LocalizableText.T("Strangest thing, this was given to me by a Gremlin..."))
		.addAction(updateQuest)
		.addAction(SharedDialog.giveItem("mermos_letter"))
		.addAction(SharedDialog.clearDropItems(npc))
		.addExitAction()
		.applyTo(dialog);
		//@formatter:on

		dialog.setStart(keyStart);
		return dialog;
	}

}
