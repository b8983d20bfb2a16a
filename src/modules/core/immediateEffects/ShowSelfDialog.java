/*
 * Immediate effect that shows the player a one-node dialog whose text comes from the "text" param
 * and whose only option exits. The dialog service starts it for the player from the context, not
 * for the actor that triggered the effect. It always returns true and has no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.interaction.DialogService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;

public class ShowSelfDialog implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ShowSelfDialog", this);
	}
	
	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		DialogService dialogService = context.dialogService;
		Entity player = context.player;
		
		// Create a dialog
		DialogConversation dialog = new DialogConversation();
		String message= params.getStr("text", null);
		DialogOption opt = DialogOption.create("start")
				.addText(LocalizableText.T(message))
				.addExitAction();
		opt.applyTo(dialog);
		// The start key must name the option id "start" created above so the conversation opens on
		// that node.
		dialog.setStart("start");

		// Display the dialog
		dialogService.initiateDialog(dialog, player);
		return true;
	}
	
	@Override
	public String getDescription(GameContextService context, Params params) {
		return null;
	}

}
