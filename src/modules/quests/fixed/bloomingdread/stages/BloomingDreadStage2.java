/*
 * Quest stage between Stage1 and Stage3. It adds its own dialog extender and targets the town
 * entity stored in the quest context. When advanced, it creates Stage3 with the flowerReturnedLog
 * text and the current world tick as start time.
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
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestStage2Dialog;

public class BloomingDreadStage2 extends QuestStage {

    private static final long serialVersionUID = 1L;
    @Deprecated
    public String basicDescription;

    public BloomingDreadStage2(LocalizableText description, long startTime) {
        super(description, startTime);
        // expires is set to -1 after super runs, replacing whatever the base constructor stored.
        this.expires = -1;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        // Each call returns a new list holding a new dialog extender instance.
        ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
        DialogExtender stage2Dialog = new BloomingDreadQuestStage2Dialog();
        dialogExtenders.add(stage2Dialog);
        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        long stageStart = service.worldTime.getTimeInTicks();
        // The context is looked up on each advance and is never stored on the stage.
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        LocalizableText description = BloomingDreadQuestLog.flowerReturnedLog(context);
        BloomingDreadStage3 stage = new BloomingDreadStage3(description, stageStart);
        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // Reads townEntityId straight from the context instead of going through a
        // BloomingDreadQuestActions lookup.
        return context.townEntityId;
    }
}
