/*
 * Adds a shared help branch to an existing conversation. It creates a node under the caller's help
 * key that offers two questions, plus one node per question whose text forwards back to the help
 * node. Through back, callers choose where the help node leads afterwards: a non-null key returns
 * to that node, and null ends the conversation instead. The help key is supplied by the caller,
 * and this helper fills the node under it.
 */
package modules.quests.fixed.oracle.dialog;

import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;

import static dalrovel.localization.LocalizableText.T;

public class OracleDialogUtil {
    /**
     * dialogKey is the root for the two subtopic keys. help and back are keys the caller already
     * holds, and the whole branch is written under help.
     */
    public static void addHelpText(DialogConversation dialogConversation, String dialogKey, String help, String back) {
        String _STRANGER = dialogConversation.makeKey(dialogKey);
        String _ADVENTURERS = dialogConversation.makeKey(dialogKey);

        var helpOption = DialogOption.create(help)
                .addText(T("Need more details, eh?"))
                .addTrackedResponse(T("This mysterious stranger, what can you tell me about him?"), _STRANGER)
                .addTrackedResponse(T("What do you know about the adventurers?"), _ADVENTURERS);

        // Without a back target the help node closes the conversation
        if(back != null)
            helpOption = helpOption.addResponse(T("[Back]"), back);
        else
            helpOption = helpOption.addExitResponse(T("[Leave]"));
        helpOption.applyTo(dialogConversation);

        // Both subtopic nodes forward to help rather than to back, so the player returns to the
        // question list and reaches back or the exit only from there.
        DialogOption.create(_STRANGER)
                .addText(T("That fella was something else. Hooded, hardly showing his face, but his voice... it had persuasive charm."))
                .addText(T("He kept going on about some hidden temple inside the cave. Most folks around here only ever thought it was an ordinary cave, but he seemed convinced otherwise."))
                .addText(T("Nobody saw where he went after those kids took off. All I can say is, if he's mixed up in this, you best tread carefully."))
                .addForwardedPath(help)
                .applyTo(dialogConversation);

        DialogOption.create(_ADVENTURERS)
                .addText(T("They were a young bunch, mostly newcomers, trying to prove themselves. Garrick, their leader, had a spark in his eye but not a lot upstairs, if you get my drift."))
                .addText(T("Veylo, the supposed mage, more book-smarts than common sense. Talin, just there for the adventure. And Fenwick, poor lad, looked more scared than the rest."))
                .addText(T("I tried to warn them, but the glint of gold blinds many a man. Hope they're okay."))
                .addForwardedPath(help)
                .applyTo(dialogConversation);
    }
}
