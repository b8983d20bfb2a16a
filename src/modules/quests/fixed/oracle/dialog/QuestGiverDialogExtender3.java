/*
 * Adds a completion response to the quest giver's extendable menu. Its node pays the reward,
 * updates the quest log and completes the quest before exiting. Saving Fenwick changes both the
 * spoken lines and the reward. The lines use the flag as read when apply runs, while the reward
 * command reads ctx.fenwickHealed again when it executes. checkRequirements registers the three
 * item ids that the bonus reward creates.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;

import dalrovel.ICommand;

import static dalrovel.localization.LocalizableText.T;

import java.util.ArrayList;

import modules.quests.fixed.oracle.content.OracleActions;
import modules.quests.fixed.oracle.content.OracleQuestLog;

public class QuestGiverDialogExtender3 extends DialogExtender implements IHasRequirements {
    private static final long serialVersionUID = -3569413366629438976L;

    @Override
    public boolean isValid(GameContextService gcs, Entity dialogEntity) {
        var ctx = OracleActions.getQuestContext();
        return dialogEntity.Id == ctx.questStartNpcId;
    }

    @Override
    public void apply(GameContextService gcs, Entity dialogEntity, DialogConversation dialog) {

        var ctx = OracleActions.getQuestContext();

        DialogOption menu = dialog.getExtendableOption();

        if(menu == null) return;

        var extendKey = "oracle";
        var parentKey = dialog.makeRootKey(extendKey);

        String _QUEST_COMPLETE = dialog.makeKey(parentKey);

        // These two booleans pick the text once, when apply runs; exactly one of the two sets of
        // conditional lines is shown.
        var isFenwickSaved = ctx.fenwickHealed;
        var isFenwickNotSaved = !isFenwickSaved;

        var completeQuest = (ICommand)() -> {

            // Copying into a new list keeps the bonus items out of ctx.rewardItems, so the stored
            // base reward is unchanged if this runs again.
            var finalReward = new ArrayList<SimpleItemStack>(ctx.rewardItems);
            var reputationReward = ctx.reputationReward;

            // Saving Fenwick earns extra items and doubled reputation
            if( ctx.fenwickHealed) {
                finalReward.add(new SimpleItemStack("elderberry_wine", 8));
                finalReward.add(new SimpleItemStack("sapphire_gem", 2));
                finalReward.add(new SimpleItemStack("gold", 74));
                // For example, a base reputation reward of 15 becomes 30; the wisdom reward is
                // passed through unchanged.
                reputationReward *= 2;
            }

            // Items are granted first; then the log entry matching the Fenwick outcome is written
            // before the quest is completed.
            gcs.playerInventory.addItems(finalReward, true);

            if( ctx.fenwickHealed )
                gcs.questService.updateLog(ctx.quest, OracleQuestLog.completeQuestLog());
            else
                gcs.questService.updateLog(ctx.quest, OracleQuestLog.completeQuestLogNoFenwick());

            gcs.questService.completeQuest(
                    ctx.quest,
                    ctx.questOffer.wisdomReward,
                    reputationReward
            );
        };

        menu.addResponse(T("I found the missing adventurers."), _QUEST_COMPLETE);

        DialogOption.create(_QUEST_COMPLETE)
                .addText(T("Thank goodness they're back safely. We all owe you a great debt."))
                .addTextIf(T("It's a shame about Fenwick, though. We hoped he'd return as well."), isFenwickNotSaved)
                .addTextIf(T("Here's your reward, though we all wish Fenwick was here to thank you too."), isFenwickNotSaved)
                .addTextIf(T("Here's a little something from the townsfolk for your troubles."), isFenwickSaved)
                .addAction(completeQuest)
                .addExitAction()
                .applyTo(dialog);

    }

    @Override
    public void checkRequirements() {
        // These ids must match the ones used in the bonus reward above.
        ItemBank.instance.checkRequirement("elderberry_wine");
        ItemBank.instance.checkRequirement("sapphire_gem");
        ItemBank.instance.checkRequirement("gold");
    }
}
