/*
 * Visit-Sagohai stage that shows the Sagohai stage 2 dialog and registers no dungeon listeners.
 * nextStage moves the quest on to slaying the cellar monster. The new stage is stamped with the
 * current world tick and the cellar-door log entry built from the shared quest context. The target
 * location is Sagohai's location id, looked up in that context on every call.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage2Dialog;

public class ArtifactQuestStage2_VisitSagohai extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage2_VisitSagohai(LocalizableText description, long startTime) {
		super(description, startTime);
		// Assigned after the superclass constructor runs, so it replaces any value the base
		// constructor gave expires.
		expires = -1L;
	}

	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		return new ArrayList<ISubscribes>();
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
		dialogExtenders.add(new SagohaiStage2Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		LocalizableText description = ArtifactQuestLog.cellarDoor(questContext);
		
		return new ArtifactQuestStage3_SlayTheCellarMonster(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		return questContext.locationSagohaiEntityId;
	}
		
}
