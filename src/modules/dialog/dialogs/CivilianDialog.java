/*
 * Builds a one-node conversation for ordinary townsfolk: the town dialog service adds an intro
 * message to the node, and the only response is to leave. There is no shop or met flag, so only
 * the general dialog refusal is checked.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class CivilianDialog extends DialogConversationFactory {

    public CivilianDialog() {
        super("civilian");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        // No trade refusal here, because this NPC has no shop.
        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        DialogConversation conversation = new DialogConversation();

        ICommand leaveCommand = () -> service.dialogService.clearConversation();

        // The node is kept in a variable so the town service can add its text before the leave
        // response and applyTo are chained on.
        DialogOption dialog = DialogOption.create("civilian_standard").markExtendable();
        service.townDialogService.addCivilianIntroMessage(dialog, npc);
        dialog.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
           .applyTo(conversation);

        // The single node is both the start and the whole conversation.
        conversation.setStart("civilian_standard");
        return conversation;
    }
}
