/*
 * A quest stage that registers SagohaiStage9Dialog and adds no dungeon listeners. When the quest
 * service calls nextStage, the quest moves on to ArtifactQuestStage10_TheDoorHologram. Both
 * nextStage and getTargetLocationEntityId read the shared quest context from ArtifactQuestActions,
 * so that context must exist before either is called.
 */
package modules.quests.fixed.artifacts.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestLog;
import modules.quests.fixed.artifacts.dialog.SagohaiStage9Dialog;

public class ArtifactQuestStage9_ReturnToSagohai extends QuestStage {

    private static final long serialVersionUID = -1187139648681495084L;

    public ArtifactQuestStage9_ReturnToSagohai(LocalizableText description, long startTime) {
        super(description, startTime);
        expires = -1;
    }

    @Override
    public ArrayList<ISubscribes> getDynamicDungeonListeners(){
        // A new empty list is built on every call, so callers can add to it without touching this
        // stage.
        var listeners = new ArrayList<ISubscribes>();

        return listeners;
    }
    
	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
        var dialogExtenders = new ArrayList<DialogExtender>();
        dialogExtenders.add(new SagohaiStage9Dialog());
        return dialogExtenders;
	}    

    @Override
    public QuestStage nextStage(GameContextService service) {
        // The next stage's start time is the world clock in ticks at the moment of transition. Its
        // description text is built from the same quest context that getTargetLocationEntityId
        // reads.
        long startTime = service.worldTime.getTimeInTicks();
        var questContext = ArtifactQuestActions.getQuestContext();
        var description = ArtifactQuestLog.theDoorHologram(questContext);
        return new ArtifactQuestStage10_TheDoorHologram(description, startTime);
    }

    @Override
    public int getTargetLocationEntityId() {
        var questContext = ArtifactQuestActions.getQuestContext();
        return questContext.locationSagohaiEntityId;
    }
}
