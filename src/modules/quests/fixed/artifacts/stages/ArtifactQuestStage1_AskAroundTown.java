/*
 * Opening stage shown in the artifact quest chain, asking around town. It attaches the ask-around
 * dialog and no dungeon listeners. Advancing creates the visit-Sagohai stage, started at the
 * current world tick with the log text for first being directed to Sagohai. It reports -1 as its
 * target location id, while most later stages read a location id from the quest context.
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
import modules.quests.fixed.artifacts.dialog.AskAroundStage1Dialog;

public class ArtifactQuestStage1_AskAroundTown extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage1_AskAroundTown(LocalizableText description, long startTime) {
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
		dialogExtenders.add(new AskAroundStage1Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		LocalizableText description = ArtifactQuestLog.firstDirectedToSagohai(questContext);
		
		return new ArtifactQuestStage2_VisitSagohai(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		// -1 is returned in place of an entity id; the Sagohai location id in the context is not
		// used at this stage.
		return -1;
	}
		
}
