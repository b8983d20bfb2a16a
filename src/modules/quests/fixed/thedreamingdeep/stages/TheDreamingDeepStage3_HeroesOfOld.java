/*
 * Third stage of The Dreaming Deep: keeps the player's target on the Cave of Dreams and the same
 * cleric follow-up dialog as stage 2. Its only differences from stage 2 are the log entry it
 * builds on advance and the stage it creates next. Advancing creates stage 4 with the current
 * world tick and the heroRewardAccepted log text.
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

public class TheDreamingDeepStage3_HeroesOfOld extends QuestStage {
    private static final long serialVersionUID = -1187139648681495084L;

    public TheDreamingDeepStage3_HeroesOfOld(LocalizableText description, long startTime) {
        super(description, startTime);
        expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        // Returns a new empty list; no listeners apply to this stage.
        var aListeners = new ArrayList<ISubscribes>();

        return aListeners;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        var dialogExtenders = new ArrayList<DialogExtender>();

        // A new LeafbornClericFollowupDialog instance per call, as in stage 2.
        dialogExtenders.add(new LeafbornClericFollowupDialog());

        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The tick is taken before the description is built; both go to the stage 4 constructor.
        var startTime = service.worldTime.getTimeInTicks();

        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        var description = TheDreamingDeepQuestLog.heroRewardAccepted(questContext);

        return new TheDreamingDeepStage4_ReturnToLeafborn(description, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        // Reads the cave entity id from the shared quest context on every call.
        return questContext.locationCaveOfDreamsEntityId;
    }
}
