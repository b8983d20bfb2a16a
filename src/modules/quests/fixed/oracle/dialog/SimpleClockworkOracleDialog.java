/*
 * Builds a one-node conversation that speaks the given lines in order, then a closing line, and
 * exits without offering any response.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

import static dalrovel.localization.LocalizableText.T;

public class SimpleClockworkOracleDialog extends DialogConversationFactory {

    /**
     * Must not be null, since create iterates it; an empty array leaves only the closing line.
     */
    private LocalizableText[] lines;

    public SimpleClockworkOracleDialog(String key, LocalizableText[] lines) {
        super(key);
        this.lines = lines;
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity dialogEntity) {

        DialogConversation dialog = new DialogConversation();

        // The factory key doubles as both the node key and the start key.
        var dialogOption = DialogOption.create(key).markExtendable();

        for(LocalizableText line : lines)
            dialogOption.addText(line);

        dialogOption
            .addText(T("[The voice fades away before you can respond.]"))
            .addExitAction()
            .applyTo(dialog);

        dialog.setStart(key);

        return dialog;
    }
}
