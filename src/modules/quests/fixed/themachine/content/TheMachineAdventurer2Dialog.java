/*
 * Builds a purely conversational dialog for the second adventurer. It has three nodes, each
 * leading to the next through a single response, and it ends with an exit response. Nothing in it
 * reads or changes quest state, so it shows the same text whatever stage the quest is at.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

public class TheMachineAdventurer2Dialog extends DialogConversationFactory {

    public TheMachineAdventurer2Dialog() {

        super("the_machine_adventurer2_dialog");
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity npc) {

        DialogConversation dialog = new DialogConversation();

        // The generated keys name the follow-up nodes, while the first node uses the literal key
        // "start".
        String start = dialog.makeRootKey(this.key);
        String who = dialog.makeKey(start);
        String where = dialog.makeKey(start);
        dialog.makeKey(start);

        DialogOption.create("start")
            .addText(LocalizableText.T("It's terrifying."))
            .addText(LocalizableText.T("A dozen men and the beast swept us away like dry foliage."))
            .addResponse(LocalizableText.T("How did you escape alive?"), who)
            .applyTo(dialog);

        DialogOption.create(who)
            .addText(LocalizableText.T("The ones who were able ran in every direction."))
            .addText(LocalizableText.T("The others are all dead."))
            .addResponse(LocalizableText.T("..."), where)
            .applyTo(dialog);

        // The last node closes through an exit response rather than an exit action, so the player
        // picks the reply that leaves.
        DialogOption.create(where)
            .addText(LocalizableText.T("We grouped together but what do we do now?"))
            .addText(LocalizableText.T("Go home and tell everyone about our failure?"))
            .addExitResponse(LocalizableText.T("I'm not sure..."))
            .applyTo(dialog);

        dialog.setStart("start");
        return dialog;
    }
}
