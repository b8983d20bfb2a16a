/*
 * Opening stage of The Dreaming Deep chain: while active it directs the player to the Leafborn
 * location and adds the two Leafborn dialogs. Its nextStage builds stage 2 with a quest-log entry
 * taken from the shared quest context. Every stage here reads that context through the static
 * TheDreamingDeepQuestActions.getQuestContext() instead of keeping its own copy.
 */
package modules.quests.fixed.thedreamingdeep.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestLog;
import modules.quests.fixed.thedreamingdeep.dialog.LeafbornClericDialog;
import modules.quests.fixed.thedreamingdeep.dialog.LeafbornNotClericDialog;

public class TheDreamingDeepStage1_VisitLeafborn extends QuestStage {
    private static final long serialVersionUID = -1187139648681495084L;

    public TheDreamingDeepStage1_VisitLeafborn(LocalizableText description, long startTime) {
        super(description, startTime);
        // Sets the inherited expires field to -1, the same value each stage of this chain uses.
        expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        // A new empty list on each call, so this stage registers no dungeon listeners.
        var aListeners = new ArrayList<ISubscribes>();

        return aListeners;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        var dialogExtenders = new ArrayList<DialogExtender>();

        // Both dialog variants are registered together on every call, each as a fresh instance.
        dialogExtenders.add(new LeafbornClericDialog());
        dialogExtenders.add(new LeafbornNotClericDialog());

        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The current world tick becomes the start time of stage 2.
        var startTime = service.worldTime.getTimeInTicks();

        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        var description = TheDreamingDeepQuestLog.leafbornRevealsCave(questContext);

        return new TheDreamingDeepStage2_InTheCave(description, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        // Read from the context on each call, not cached in the stage.
        return questContext.locationLeafbornEntityId;
    }
}
