/*
 * Builds a one-node conversation for a town guard: after the dialog refusal check, the opening
 * node is created, filled by townDialogService with the guard's intro message for this NPC, and
 * closed with a Leave response.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class TownGuardDialog extends DialogConversationFactory
{
	public TownGuardDialog()
	{
		super("town_guard");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		var leave = (ICommand)() -> context.dialogService.clearConversation();
		
		// Kept in a variable so the service can add to it before the Leave response and applyTo.
		var openingDialog = DialogOption.create("town_guard_start")
			.markExtendable();
		
		context.townDialogService.addGuardIntroMessage(openingDialog, npc);
		
		openingDialog.addResponse(LocalizableText.T("[Leave]"), leave)
			.applyTo(dialog);
		
		dialog.setStart("town_guard_start");
		return dialog;
	}
}
