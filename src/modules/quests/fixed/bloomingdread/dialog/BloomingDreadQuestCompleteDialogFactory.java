package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.data.dialogextender.DialogExtenderFactory;
import dot.engine.component.Entity;

/**
 * Creates the dialog that lets the player trade a Vyrwort flower for a potion.
 */
public class BloomingDreadQuestCompleteDialogFactory extends DialogExtenderFactory {
	public BloomingDreadQuestCompleteDialogFactory() {
		super("blooming_dread_potion_reward");
	}

	@Override
	public DialogExtender create(GameContextService service, Entity npc) {
		return new BloomingDreadQuestCompleteDialog();
	}
}
