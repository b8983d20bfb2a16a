/*
 * Builds the town conversation with Fenwick after his rescue. A single main node thanks the player
 * and offers two topics, each of which forwards back to it, plus an exit. The ring line and the
 * giveFenwickReward action are attached only when the context shows the reward not yet given at
 * build time, so any build after that flag is set leaves both out.
 */
package modules.quests.fixed.oracle.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;

public class FenwickTownDialog extends DialogConversationFactory {
    private static final long serialVersionUID = 467382132016462488L;
    
    public FenwickTownDialog() {
        super("duranki_fenwick_town_dialog");
    }
    
    @Override
    public DialogConversation create(final GameContextService gameContext, final Entity npc) {
        DialogConversation dialog = new DialogConversation();
        
        // The root key comes from the inherited key field rather than from a string literal.
        String rootKey = dialog.makeRootKey(key);
        String _MAIN_DIALOGUE = dialog.makeKey(rootKey);
        String _SHROUDED_FIGURE = dialog.makeKey(rootKey);
        String _ORACLE_MACHINE = dialog.makeKey(rootKey);
        
        OracleQuestContext questContext = OracleActions.getQuestContext();
        
        // Read once when the dialog is built. The same value gates both the ring line and the
        // reward action, so the text and the reward are added together or not at all.
        boolean gaveReward = questContext.fenwickRewardGiven;
        
        DialogOption.create(_MAIN_DIALOGUE)
                .addText(T("I owe you my life! Thank you for saving me out there."))
                .addTextIf(T("Here, take this ring as a token of my gratitude."), !gaveReward)
                .addActionIf(() -> OracleActions.giveFenwickReward(), !gaveReward)
                .addTrackedResponse(T("Do you know who sent you into the cave?"), _SHROUDED_FIGURE)
                .addTrackedResponse(T("There's something I discovered there... (explain Oracle)"), _ORACLE_MACHINE)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);
        
        // Both topic nodes forward back to the main node, so the player returns to the hub after
        // each explanation.
        DialogOption.create(_ORACLE_MACHINE)
                .addText(T("An Oracle? That sounds like something out of the old legends. To think we were walking atop such mysteries!"))
                .addText(T("Thank you for sharing that. It's a bit frightening, but also incredible."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);
        
        DialogOption.create(_SHROUDED_FIGURE)
                .addText(T("I didn't get a good feeling from him. All hushed tones and hurried whispers."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);
        
        // The hub is always the start; there is no alternate opening in this dialog.
        dialog.setStart(_MAIN_DIALOGUE);
        
        return dialog;
    }
    
}
