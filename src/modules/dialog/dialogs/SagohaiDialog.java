/*
 * Builds a minimal conversation for this NPC: unless DialogUtil refuses dialog, it has one
 * extendable start node that says a single line and offers an exit action.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.localization.LocalizableText;

public class SagohaiDialog extends DialogConversationFactory
{
	public SagohaiDialog()
	{
		super("sagohai");
	}
	
	@Override
	public DialogConversation create(GameContextService context, Entity npc)
	{
		
		// Unlike the shop dialogs, there is no trade refusal check here.
		if(DialogUtil.refuseDialog(context)) return DialogUtil.refuseDialog(context, npc);
		
		var dialog = new DialogConversation();
		
		DialogOption.create("sagohai_start")
			.addText(LocalizableText.T("Yes?"))
			.addExitAction()
			.markExtendable()
			.applyTo(dialog);
			
		dialog.setStart("sagohai_start");
		return dialog;
	}
}
