/*
 * Defines a single-node conversation for Fenwick after he has been healed. It shows four lines of
 * text and then exits, with no responses, conditions or actions. The string
 * "duranki_healed_fenwick_dialog" is used both as the factory's registration name and as the
 * conversation's root key.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

public class FenwickHealedDialog extends DialogConversationFactory {
    public FenwickHealedDialog() {
        super("duranki_healed_fenwick_dialog");
    }

	@Override
	public DialogConversation create(GameContextService service, Entity npc) {	
        DialogConversation conversation = new DialogConversation();
        String key = conversation.makeRootKey("duranki_healed_fenwick_dialog");

        String _START = conversation.makeKey(key);

        // Because this node has no responses, the text runs straight into the exit action.
        DialogOption.create(_START)
            .addText(T("Hullo again, stranger."))
            .addText(T("Thank you again -"))
            .addText(T("- I don't know if I would've made it out of that place without your help."))
            .addText(T("You should talk to Garrick. Until I'm fully-healed he'll need another scout."))
            .addExitAction()
            .applyTo(conversation);

        conversation.setStart(_START);
        return conversation;
	}
}
