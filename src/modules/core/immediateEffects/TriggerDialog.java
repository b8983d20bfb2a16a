/*
 * Starts the dialog named by the key param. The conversation is built for the source entity and
 * handed to the dialog service with that same entity. A missing key, an unknown dialog or a null
 * conversation each returns true with nothing started.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class TriggerDialog implements ImmediateEffectFactory {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("TriggerDialog", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params tool) {
		String dialogKey = tool.getStr("key");
		if (dialogKey == null)
			return true;
		
		DialogConversationFactory dialog = DialogBank.instance.getSafe(dialogKey);
		if (dialog == null)
			return true;
		
		DialogConversation conversation = dialog.create(contextService, source);
		if (conversation == null)
			return true;
		
		contextService.dialogService.initiateDialog(conversation, source);
		return true;
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		return null;
	}
}
