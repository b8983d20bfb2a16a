/*
 * Second stage of The Dreaming Deep: points the player at the Cave of Dreams and offers the
 * Leafborn cleric follow-up dialog. When advanced it creates stage 3, stamped with the current
 * world tick and a log entry from TheDreamingDeepQuestLog.allRootsCleaned. Like stage 1, it keeps
 * only the description and start time given to its constructor and looks up quest data through the
 * shared context.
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
import modules.quests.fixed.thedreamingdeep.dialog.LeafbornClericFollowupDialog;

public class TheDreamingDeepStage2_InTheCave extends QuestStage {
    private static final long serialVersionUID = -1187139648681495084L;

    public TheDreamingDeepStage2_InTheCave(LocalizableText description, long startTime) {
        super(description, startTime);
        expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        // Fresh empty list each call; no dungeon listeners are registered in this stage.
        var aListeners = new ArrayList<ISubscribes>();

        return aListeners;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        var dialogExtenders = new ArrayList<DialogExtender>();

        // Only the follow-up dialog; the two stage 1 Leafborn dialogs are not added here.
        dialogExtenders.add(new LeafbornClericFollowupDialog());

        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        var startTime = service.worldTime.getTimeInTicks();

        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        // The description is built from the context at transition time, so it reflects the context
        // values as they stand then.
        var description = TheDreamingDeepQuestLog.allRootsCleaned(questContext);

        return new TheDreamingDeepStage3_HeroesOfOld(description, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        // Same target as stage 3, which also sends the player to the cave.
        return questContext.locationCaveOfDreamsEntityId;
    }
}
