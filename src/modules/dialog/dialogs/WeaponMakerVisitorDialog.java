/*
 * Builds a one-node conversation for a visiting weapon maker. The start option is marked
 * extendable, given intro text by the town dialog service, given a single [Leave] response and
 * then set as the start. Unlike the shop dialog, only general dialog refusal is checked here.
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

public class WeaponMakerVisitorDialog extends DialogConversationFactory {
    public WeaponMakerVisitorDialog () {
        super("weaponmaker_visitor");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        if (DialogUtil.refuseDialog(service))
            return DialogUtil.refuseDialog(service, npc);

        DialogConversation conversation = new DialogConversation();
        ICommand leaveCommand = () -> service.dialogService.clearConversation();

        DialogOption dialog = DialogOption.create("weaponmaker_visitor_standard")
                .markExtendable();
        // Called before the [Leave] response is added and before applyTo, so whatever it adds goes
        // onto the option ahead of that response.
        service.townDialogService.addWeaponMakerIntroMessage(dialog, npc);
        dialog.addResponse(LocalizableText.T("[Leave]"), leaveCommand)
                .applyTo(conversation);
        
        conversation.setStart("weaponmaker_visitor_standard");

        return conversation;
    }
}
