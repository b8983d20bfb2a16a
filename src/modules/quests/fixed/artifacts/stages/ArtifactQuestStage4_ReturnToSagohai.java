/*
 * Return-to-Sagohai stage that attaches the Sagohai stage 4 dialog and no dungeon listeners.
 * nextStage advances to finding Sagohai's staff, passing the current tick count as the start time.
 * It also passes the agreed-to-find-staff log text built from the quest context. The target
 * location is Sagohai's location id from the shared context.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage4Dialog;

public class ArtifactQuestStage4_ReturnToSagohai extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage4_ReturnToSagohai(LocalizableText description, long startTime) {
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
		dialogExtenders.add(new SagohaiStage4Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// The log text is built from the context at the moment of transition, so it reflects
		// whatever the context holds then.
		LocalizableText description = ArtifactQuestLog.agreedToFindStaff(questContext);
		
		return new ArtifactQuestStage5_FindSagohaisStaff(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// Read on each call, so a change to the context's id moves the target without a stage
		// change.
		return questContext.locationSagohaiEntityId;
	}
		
}
