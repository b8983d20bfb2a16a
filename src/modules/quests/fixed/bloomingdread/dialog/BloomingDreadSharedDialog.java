/*
 * Adds a lore question about why the plant is spreading to an existing dialog node, then returns
 * the player to that node after the answer.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogOption;

import dalrovel.localization.LocalizableText;

public class BloomingDreadSharedDialog {

    public static void addWorldChangeQuestion(DialogConversation conversation, final String _MAIN_PHASE) {

        final var _WORLD_CHANGE = "blooming_dread_WORLD_CHANGE";

        // Takes the first option whose key equals _MAIN_PHASE; if the conversation has none, the
        // method returns without adding the question or its answer node.
        var node = conversation.options.stream()
                .filter(o -> o.key.equals(_MAIN_PHASE))
                .findFirst()
                .orElse(null);

        if (node == null) {
            return;
        }

        // knowledge about world changes
        node.addTrackedResponse(
                LocalizableText.T("Do you know why this plant is spreading?"),
                _WORLD_CHANGE);

        // The answer node uses a fixed key rather than one made by the conversation, and its
        // forwarded path sends the player back to _MAIN_PHASE after the text.
        DialogOption.create(_WORLD_CHANGE)
                .addText(LocalizableText.T(
                        "The world is changing, traveler."
                                + " Ever since the King disappeared, strange beasts and unnatural forces have been encroaching."))
                .addText(LocalizableText.T(
                        "I don't know what's causing it, but one thing is certain: we must adapt or perish."))
                .addText(LocalizableText.T(
                        "Gathering knowledge and resources like this plant may be the key to our survival."))
                .addForwardedPath(_MAIN_PHASE)
                .applyTo(conversation);
    }
}
