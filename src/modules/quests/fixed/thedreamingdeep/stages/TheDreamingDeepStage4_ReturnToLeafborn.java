/*
 * Final stage of The Dreaming Deep: sends the player back to the Leafborn location and offers the
 * cleric reward dialog. Its nextStage returns null, so no stage follows this one in the chain.
 */
package modules.quests.fixed.thedreamingdeep.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.thedreamingdeep.TheDreamingDeepQuestActions;
import modules.quests.fixed.thedreamingdeep.dialog.LeafbornClericRewardDialog;

public class TheDreamingDeepStage4_ReturnToLeafborn extends QuestStage {
    private static final long serialVersionUID = -1187139648681495084L;

    public TheDreamingDeepStage4_ReturnToLeafborn(LocalizableText description, long startTime) {
        super(description, startTime);
        // Set to -1 like the earlier stages.
        expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners() {
        // Empty on every call; this stage registers no listeners.
        var aListeners = new ArrayList<ISubscribes>();

        return aListeners;
    }

    @Override
    public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        var dialogExtenders = new ArrayList<DialogExtender>();

        dialogExtenders.add(new LeafbornClericRewardDialog());

        return dialogExtenders;
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        // Null ends the stage chain; no further description or start time is computed.
        return null;
    }

    @Override
    public int getTargetLocationEntityId() {
        var questContext = TheDreamingDeepQuestActions.getQuestContext();
        // Same location as stage 1, read from the shared context.
        return questContext.locationLeafbornEntityId;
    }
}
