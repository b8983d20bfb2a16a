/*
 * Builds the quest giver's conversation, unless one of two refusal checks replaces it with a
 * refusal dialog. A first-time visitor goes through an introduction that records a global flag,
 * then reaches a main menu of rumors, tales and, once the quest is complete, a follow-up branch.
 * The main node is marked extendable, and the quest extenders in this package fetch that node to
 * attach their own responses. The met flag lives in global data, so it persists across builds. The
 * quest-completion check, by contrast, is taken once when the conversation is built.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.ICondition;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.content.OracleActions;

public class QuestGiverDialog extends DialogConversationFactory {

    public QuestGiverDialog() {
        super("oracle_quest_giver");
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity dialogEntity) {

        var questService = gcs.questService;

        // The trade refusal is checked first, so when both refusals apply the trade refusal dialog
        // is returned and nothing below runs.
        if(DialogUtil.refuseTrade(gcs))
            return DialogUtil.refuseTradeDialog(gcs, dialogEntity);

        if(DialogUtil.refuseDialog(gcs))
            return DialogUtil.refuseDialog(gcs, dialogEntity);

        // Runs when the introduction node is shown and writes the flag that hasMetNpc reads, so
        // the introduction appears only until that flag is set.
        var meetNpc = (ICommand) () -> {
            gcs.globalDataService.setData("met_oracle_quest_giver", true);
        };

        // Unlike isQuestComplete this is a lambda, so the flag is looked up when the path is
        // evaluated rather than when the conversation is built.
        ICondition hasMetNpc = dg -> gcs.globalDataService.hasData("met_oracle_quest_giver", true);

        var ctx = OracleActions.getQuestContext();

        // Captured as a plain boolean, so completing the quest while this conversation is open
        // does not reveal the follow-up response until the conversation is rebuilt.
        var isQuestComplete = questService.isCompleted(ctx.quest);

        DialogConversation dialog = new DialogConversation();

        String _START = dialog.makeKey(key);
        String _MAIN = dialog.makeKey(key);
        String _INTRODUCE = dialog.makeKey(key);
        String _RUMORS = dialog.makeKey(key);
        String _TALES = dialog.makeKey(key);
        String _QUEST_COMPLETE = dialog.makeKey(key);
        String _ORACLE_MACHINE = dialog.makeKey(key);
        String _MYSTERY_PERSON = dialog.makeKey(key);


        // Routing node with no text. The conditional path to the main menu is listed before the
        // unconditional path to the introduction, so a player who has met the giver skips the
        // introduction.
        DialogOption.create(_START)
                .addPath(hasMetNpc, _MAIN)
                .addPath(_INTRODUCE)
                .applyTo(dialog);

        DialogOption.create(_INTRODUCE)
                .withAction(meetNpc)
                .addText(T("A new face! Haven't seen you around before. I'm the town's... unofficial historian."))
                .addText(T("*hic* What can I share with you today?"))
                .addForwardedPath(_MAIN)
                .applyTo(dialog);

        // The greeting assumes a returning player; a first-time visitor also sees it, straight
        // after the introduction forwards here.
        DialogOption.create(_MAIN)
                .markExtendable()
                .addText(T("Ah, it's you again. Good to see a familiar face."))
                .addTrackedResponse(T("Heard any rumors lately?"), _RUMORS)
                .addTrackedResponse(T("You've seen many days in this town. Any old tales?"), _TALES)
                .addResponseIf(T("About that quest to rescue the adventurers..."), _QUEST_COMPLETE, isQuestComplete)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);

        DialogOption.create(_QUEST_COMPLETE)
                .addText(T("You've brought them back safely; a feat not just any wanderer could achieve."))
                .addText(T("However, the mystery of who lured them there lingers still."))
                .addTrackedResponse(T("Who was behind all this?"), _MYSTERY_PERSON)
                .addTrackedResponse(T("There was something incredible in the cave..."), _ORACLE_MACHINE)
                .addResponse(T("[Back]"), _MAIN)
                .applyTo(dialog);

        DialogOption.create(_MYSTERY_PERSON)
                .addText(T("Ah, that shadowy character who started all this... we still don't know who he was."))
                .addText(T("His interest in that cave was unsettling. Seems he vanished without a trace, but something tells me we haven't seen the last of him."))
                .addForwardedPath(_QUEST_COMPLETE)
                .applyTo(dialog);

        // Unlike the other topic nodes, this one ends the conversation instead of returning to a
        // menu.
        DialogOption.create(_ORACLE_MACHINE)
                .addText(T("An Oracle, you say? Revealing the future? That's a tall tale if I ever heard one."))
                .addText(T("But, given the strange days we're living in, who's to say what's true anymore?"))
                .addExitAction()
                .applyTo(dialog);

        DialogOption.create(_RUMORS)
                .addText(T("Rumors? Ah, they float around like fallen leaves. You pick one up and another takes its place."))
                .addText(T("Recently, there's been chatter of a mighty tower at the heart of our vast landmass."))
                .addText(T("One traveller claims searing flames and arcing bolts of electricity can be glimpsed dancing in the tower's windows."))
                .addText(T("But you know, tales grow taller on down the road."))
                .addForwardedPath(_MAIN)
                .applyTo(dialog);

        DialogOption.create(_TALES)
                .addText(T("Old tales, you say? Well, this town has its secrets, buried under layers of time and drink."))
                .addText(T("There's the legend of a haunted mine, magic giant tree roots, living rocks, and many more."))
                .addText(T("But most tales are best heard with a mug in hand."))
                .addForwardedPath(_MAIN)
                .applyTo(dialog);

        // The routing node, not the main menu, is the entry, so the met check runs on every
        // conversation.
        dialog.setStart(_START);

        return dialog;
    }
}
