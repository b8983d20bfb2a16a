/*
 * Conduit stage that shows the Sagohai stage 7 dialog and registers no dungeon listeners.
 * nextStage moves on to completing the Dreaming Deep, with the current world tick as the start
 * time. It also passes the agree-to-visit-Leafborn log text built from the quest context. The
 * target location is Sagohai's location id from the shared context.
 */
package modules.quests.fixed.artifacts.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;
import modules.quests.fixed.artifacts.ArtifactQuestLog;
import modules.quests.fixed.artifacts.dialog.SagohaiStage7Dialog;

public class ArtifactQuestStage7_SeeTheConduit extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage7_SeeTheConduit(LocalizableText description, long startTime) {
		super(description, startTime);
		expires = -1L;
	}
	
	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		return new ArrayList<ISubscribes>();
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
		dialogExtenders.add(new SagohaiStage7Dialog());
		return dialogExtenders;
	}
	
	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// The next stage receives only this text and the start tick; anything else it needs it
		// reads from the context itself.
		LocalizableText description = ArtifactQuestLog.agreeToVisitLeafborn(questContext);
		
		return new ArtifactQuestStage8_CompleteTheDreamingDeep(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		return questContext.locationSagohaiEntityId;
	}

}
