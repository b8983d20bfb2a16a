/*
 * Registers the bloodwood exchange extender under a fixed id and builds a new instance for each
 * request.
 */
package modules.quests.fixed.woodcutting.quest3.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.data.dialogextender.DialogExtenderFactory;
import dot.engine.component.Entity;

public class WoodcuttingBloodwoodExchangeDialogFactory extends DialogExtenderFactory {

	public WoodcuttingBloodwoodExchangeDialogFactory() {
		super("woodcutting_bloodwood_exchange");
	}

	@Override
	public DialogExtender create(GameContextService gameContext, Entity npc) {
		return new WoodcuttingBloodwoodExchangeDialog();
	}

}
