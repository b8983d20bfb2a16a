/*
 * Find-the-staff stage. Besides the Sagohai stage 5 dialog, it is the only stage shown that
 * registers a dungeon listener, a staff item tracker. Advancing leads to the what's-next stage,
 * with the current world tick and the returned-staff log text. Its target location switches on
 * whether the context records the staff as looted.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage5Dialog;
import modules.quests.fixed.artifacts.interaction.SagohaisStaffItemTracking;

public class ArtifactQuestStage5_FindSagohaisStaff extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage5_FindSagohaisStaff(LocalizableText description, long startTime) {
		super(description, startTime);
		expires = -1L;
	}

	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		ArrayList<ISubscribes> listeners = new ArrayList<ISubscribes>();
		// A new tracker instance is created each time the listeners are requested.
		listeners.add(new SagohaisStaffItemTracking());
		return listeners;
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
		dialogExtenders.add(new SagohaiStage5Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		LocalizableText description = ArtifactQuestLog.returnedSagohaiStaff(questContext);
		
		return new ArtifactQuestStage6_WhatsNext(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// The flag is read on every call. As soon as the context records the staff as looted, the
		// target moves from the staff-missing location to Sagohai's location with no stage change.
		if (questContext.didLootSagohaisStaff) return questContext.locationSagohaiEntityId;
		return questContext.locationSagohaiStaffMissingEntityId;
	}
		
}
