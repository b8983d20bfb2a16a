/*
 * Quest stage between Stage2 and Stage4. It adds both a dialog extender and a dungeon
 * item-tracking listener, and it targets the seed location that BloomingDreadQuestActions works
 * out from the shared quest context. When advanced, it builds Stage4 with the seedReturnedLog text
 * and the current world tick, so each stage's start time is taken at the moment of transition.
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
import modules.quests.fixed.bloomingdread.dialog.BloomingDreadQuestStage3Dialog;
import modules.quests.fixed.bloomingdread.interaction.BloomingDreadQuestStage3ItemTracking;

public class BloomingDreadStage3 extends QuestStage {

    private static final long serialVersionUID = 1L;
    @Deprecated
    public String basicDescription;

    public BloomingDreadStage3(LocalizableText description, long startTime) {
        super(description, startTime);
        // expires is set to -1 after super runs, replacing whatever the base constructor stored.
        this.expires = -1;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        // A fresh list and extender are built on every call.
        ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
        DialogExtender stage3Dialog = new BloomingDreadQuestStage3Dialog();
        dialogExtenders.add(stage3Dialog);
        return dialogExtenders;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        // Each call gets its own new tracker instance rather than a shared one.
        ArrayList<ISubscribes> subscribers = new ArrayList<ISubscribes>();
        BloomingDreadQuestStage3ItemTracking stage3TargetTracking = new BloomingDreadQuestStage3ItemTracking();
        subscribers.add(stage3TargetTracking);
        return subscribers;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The world tick is read before the context and log text are built, and it becomes
        // Stage4's start time.
        long stageStart = service.worldTime.getTimeInTicks();
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        LocalizableText description = BloomingDreadQuestLog.seedReturnedLog(context);
        BloomingDreadStage4 stage = new BloomingDreadStage4(description, stageStart);
        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        BloomingDreadQuestContext context = BloomingDreadQuestActions.getQuestContext();
        // The seed location is recomputed from the context each time it is asked for.
        return BloomingDreadQuestActions.getSeedTargetLocation(context);
    }
}
