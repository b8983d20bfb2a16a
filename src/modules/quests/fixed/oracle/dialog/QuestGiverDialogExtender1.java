/*
 * Extends the quest giver's conversation, but only for the entity whose Id matches the quest
 * context's start NPC. It adds a quest entry that leads to the quest offer. Accepting runs the
 * quest's accept action and then forwards into the shared help branch. That branch ends with a
 * leave response here, because no back target is given. The root key "oracle" is the same one the
 * other two extenders use.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.content.OracleActions;

public class QuestGiverDialogExtender1 extends DialogExtender {
    private static final long serialVersionUID = 5729627848608525490L;

    @Override
    public boolean isValid(GameContextService gcs, Entity dialogEntity) {
        var ctx = OracleActions.getQuestContext();
        // Comparing Ids keeps this extension off every other NPC that shares the same
        // conversation.
        return dialogEntity.Id == ctx.questStartNpcId;
    }

    @Override
    public void apply(GameContextService gcs, Entity dialogEntity, DialogConversation dialog) {

        var ctx = OracleActions.getQuestContext();
        var extendKey = "oracle";
        var parentKey = dialog.makeRootKey(extendKey);

        String _MAIN  = dialog.makeKey(parentKey);
        String _HELP      = dialog.makeKey(parentKey);
        String _ACCEPT    = dialog.makeKey(parentKey);

        // The quest entry is the way into _MAIN; declining from there exits without running any
        // action.
        dialog.addQuestEntry(T("Adventurers tempted by a mysterious stranger have gone missing."), T("Ask about missing adventurers."), _MAIN);

        DialogOption.create(_MAIN)
                .addText(T("A shadowy figure, cloak and all, came through town not long ago. Spun tales of riches hidden in a nearby cave, offered a hefty reward to any willing to take the risk."))
                .addText(T("These adventurers, more spirit than sense if you ask me, took the bait. They weren't the sharpest swords in the armory."))
                .addText(T("It's been days now and no word. I've got this sinking feeling..."))
                .addExitResponse(T("Not interested."))
                .addResponse(T("I'll look into it (accept quest)."), _ACCEPT)
                .applyTo(dialog);

        // acceptQuest is attached to the accept node, so the quest is accepted only when the
        // player picks the accept response, not when the offer is read.
        DialogOption.create(_ACCEPT)
                .addAction(OracleActions.acceptQuest(ctx))
                .addText(T("Ah, knew you had a good heart. Here, I'll mark on your map where I last saw them head off to. Beware, though; that stranger... there's something off about him."))
                .addText(T("Be on your guard, and if you find any trace of those younglings, come back and let me know. Dead or alive, their families deserve some peace."))
                .addForwardedPath(_HELP)
                .applyTo(dialog);

        // Null makes the help node end with [Leave] rather than [Back].
        String _BACK = null;
        OracleDialogUtil.addHelpText(dialog, parentKey, _HELP, _BACK);

    }
}
