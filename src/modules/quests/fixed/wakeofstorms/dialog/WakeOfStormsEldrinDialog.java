/*
 * Builds Eldrin's fallback conversation under the key "tempest_order_eldrin": a single node with a
 * brush-off line, which is also the start node.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

public class WakeOfStormsEldrinDialog extends DialogConversationFactory
{
	public WakeOfStormsEldrinDialog()
	{
		super("tempest_order_eldrin");
	}
	
	@Override
	public DialogConversation create(GameContextService contextService, Entity npc)
	{
		DialogConversation conversation = new DialogConversation();
		String key = conversation.makeRootKey(this.key);
		String _START = conversation.makeKey(key);
		
		// Marked extendable so WakeOfStormsEldrinQuestOfferDialog, which returns early when
		// getExtendableOption gives null, has a node to find.
		DialogOption.create(_START)
			.addText(LocalizableText.T("Can't you see I'm busy?"))
			.markExtendable()
			.applyTo(conversation);
		
		conversation.setStart(_START);
		
		return conversation;
	}
}
