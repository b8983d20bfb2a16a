/*
 * Adds a response to the quest giver's extendable menu that opens the shared help branch, wired so
 * that its back response returns to that same menu.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.content.OracleActions;

public class QuestGiverDialogExtender2 extends DialogExtender {
    private static final long serialVersionUID = -3753832956550136989L;

    @Override
    public boolean isValid(GameContextService gcs, Entity dialogEntity) {
        var ctx = OracleActions.getQuestContext();
        return dialogEntity.Id == ctx.questStartNpcId;
    }

    @Override
    public void apply(GameContextService gcs, Entity dialogEntity, DialogConversation dialog) {

        DialogOption menu = dialog.getExtendableOption();

        // When the conversation has no extendable node, nothing is added.
        if(menu == null) return;

        var extendKey = "oracle";
        var parentKey = dialog.makeRootKey(extendKey);

        String _HELP = dialog.makeKey(parentKey);

        menu.addResponse(T("About the task you gave me..."), _HELP);

        // Using the menu's own key makes [Back] return to the node the response was added to.
        var _BACK = menu.key;

        OracleDialogUtil.addHelpText(dialog, parentKey, _HELP, _BACK);
    }

}
