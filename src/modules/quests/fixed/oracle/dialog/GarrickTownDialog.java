/*
 * Builds the town conversation for the entity keyed "duranki_garrick_town_dialog". It has a main
 * node whose greeting depends on whether Fenwick was healed, plus two topic nodes that each
 * forward back to it. The quest context is read once per create call. The greeting therefore
 * reflects the flag at the moment the conversation is built, and a later change only shows on the
 * next build.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;

public class GarrickTownDialog  extends DialogConversationFactory {
    private static final long serialVersionUID = 467382132016462488L;

    public GarrickTownDialog() {
        super("duranki_garrick_town_dialog");
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity dialogEntity) {
        DialogConversation dialog = new DialogConversation();

        // The three node keys below all derive from this root, which is built from the factory key
        // passed to the constructor.
        String dialogKey = dialog.makeRootKey(this.key);

        String _MAIN_DIALOGUE = dialog.makeKey(dialogKey);
        String _SHROUDED_FIGURE = dialog.makeKey(dialogKey);
        String _ORACLE_MACHINE = dialog.makeKey(dialogKey);

        OracleQuestContext ctx = OracleActions.getQuestContext();

        // Exactly one of the two greeting lines appears: the first when fenwickHealed is true,
        // otherwise the second.
        var fenwickSaved = ctx.fenwickHealed;

        DialogOption.create(_MAIN_DIALOGUE)
                .addTextIf(T("Glad to see everyone made it back safely. Thanks to you."), fenwickSaved)
                .addTextIf(T("It's a shame we lost Fenwick. We'll remember his courage."), !fenwickSaved)
                .addTrackedResponse(T("Do you know who sent you into the cave?"), _SHROUDED_FIGURE)
                .addTrackedResponse(T("There's something I discovered there... (explain Oracle)"), _ORACLE_MACHINE)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);

        DialogOption.create(_ORACLE_MACHINE)
                .addText(T("An Oracle, you say? I don't quite understand all that mystical stuff. But if you say it's important, I suppose it must be."))
                .addText(T("Whatever it is, I hope it's worth all this trouble we've been through."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_SHROUDED_FIGURE)
                .addText(T("He was a bit too secretive for my liking. Didn't give much away about himself, just that he was after something valuable."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        // The main node is both the entry point and the node each topic returns to, so the player
        // can ask both questions before leaving.
        dialog.setStart(_MAIN_DIALOGUE);

        return dialog;
    }
}
