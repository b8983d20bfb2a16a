/*
 * Quest stage between Stage4 and Stage6. It supplies the stage dialog and a Leafborn annoyance
 * dialog, and it targets the town entity from the quest context. When advanced, it builds Stage6
 * with the adventurerMutatedLog text and the current world tick as start time. Stage6's placement
 * of the mutated adventurer is not done here.
 */
package modules.quests.fixed.bloomingdread.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestLog;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadLeafbornAnnoyanceDialog;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestStage5Dialog;

public class BloomingDreadStage5 extends QuestStage {

    private static final long serialVersionUID = 1L;
    @Deprecated
    public String basicDescription;

    public BloomingDreadStage5(LocalizableText description, long startTime) {
       super(description, startTime);
       // expires is set to -1 after super runs, replacing whatever the base constructor stored.
       this.expires = -1;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
        // The stage dialog goes in before the annoyance dialog, so the returned list keeps that
        // order.
        DialogExtender stage5Dialog = new BloomingDreadQuestStage5Dialog();
        dialogExtenders.add(stage5Dialog);
        DialogExtender leafbornAnnoyance= new BloomingDreadLeafbornAnnoyanceDialog();
        dialogExtenders.add(leafbornAnnoyance);
        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        long stageStart = service.worldTime.getTimeInTicks();
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // The description for Stage6 is the adventurerMutatedLog text from the context fetched on
        // this call.
        LocalizableText description = BloomingDreadQuestLog.adventurerMutatedLog(context);
        BloomingDreadStage6 stage = new BloomingDreadStage6(description, stageStart);
        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // Targets the same town entity id as Stage2, read directly from the context.
        return context.townEntityId;
    }



}
