/*
 * Quest stage that leads to BloomingDreadStage2. While active, it supplies a dungeon item-tracking
 * listener and a stage dialog extender, and it reports the plant target location as its target
 * entity id. When advanced, it builds Stage2 from the shared quest context. The context is fetched
 * from BloomingDreadQuestActions.getQuestContext on each call, and the stage keeps no field for
 * it.
 */
package modules.quests.fixed.bloomingdread.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestLog;
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestStage1Dialog;
import modules.quests.fixed.bloomingdread.interaction.BloomingDreadQuestStage1ItemTracking;

public class BloomingDreadStage1 extends QuestStage {

    private static final long serialVersionUID = 1L;
    @Deprecated
    public String basicDescription;

    public BloomingDreadStage1(LocalizableText description, long startTime) {
        super(description, startTime);
        // expires is set to -1 after super runs, replacing whatever the base constructor stored.
        this.expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        // Each call builds a new list and a new tracker instance.
        ArrayList<ISubscribes> subscribers = new ArrayList<ISubscribes>();

        BloomingDreadQuestStage1ItemTracking stage1Tracking = new BloomingDreadQuestStage1ItemTracking();
        subscribers.add(stage1Tracking);

        return subscribers;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
        DialogExtender stage1Dialog = new BloomingDreadQuestStage1Dialog();
        dialogExtenders.add(stage1Dialog);
        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The next stage starts at the current world tick, and its description is the
        // foundPlantLog text built from the context.
        long stageStart = service.worldTime.getTimeInTicks();
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        LocalizableText description = BloomingDreadQuestLog.foundPlantLog(context);
        BloomingDreadStage2 stage2 = new BloomingDreadStage2(description, stageStart);
        return stage2;
    }

    @Override
    public int getTargetLocationEntityId() {
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // The target id is worked out from the context on every call and is not cached on the
        // stage.
        return BloomingDreadQuestActions.getPlantTargetLocation(context);
    }
}
