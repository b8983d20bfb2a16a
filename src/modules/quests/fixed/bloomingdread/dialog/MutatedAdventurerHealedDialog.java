/*
 * Builds the single-node conversation a mutated adventurer speaks after being healed, with the
 * factory key "mutated_adventurer_healed_dialog" passed to the superclass.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

public class MutatedAdventurerHealedDialog extends DialogConversationFactory {

    public MutatedAdventurerHealedDialog() {
        super("mutated_adventurer_healed_dialog");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {

        // Each create call builds a new conversation, and its root key is made from this factory's
        // key.
        var conversation = new DialogConversation();

        var key = conversation.makeRootKey(this.key);
        var _START = conversation.makeKey(key);

        DialogOption.create(_START)
                .addText(LocalizableText.T("You... you saved me?"))
                .addText(LocalizableText.T(
                        "I... I don't know how to thank you."
                                + " The madness... it's gone."))
                .addText(LocalizableText.T(
                        "Whatever you did, you've given me a second chance."))
                .addText(LocalizableText.T("..."))
                .addText(LocalizableText.T("I think I'll stay here for a while and listen to the forest."))

                .addExitAction()
                .applyTo(conversation);

        // Without a start node the conversation would have no entry; _START is its only node and
        // ends in an exit action, so there is no branching.
        conversation.setStart(_START);
        return conversation;
    }
}
