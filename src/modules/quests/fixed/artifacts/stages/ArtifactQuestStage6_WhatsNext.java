/*
 * What's-next stage that follows the returned staff. It attaches the Sagohai stage 6 dialog and no
 * dungeon listeners. Advancing creates the see-the-conduit stage, started at the current world
 * tick with the meet-in-cellar log text from the quest context. Its target location is Sagohai's
 * location id from that context.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage6Dialog;

public class ArtifactQuestStage6_WhatsNext extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage6_WhatsNext(LocalizableText description, long startTime) {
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
		dialogExtenders.add(new SagohaiStage6Dialog());
		return dialogExtenders;
	}
	
	@Override
	public QuestStage nextStage(GameContextService service) {
		
		// The start time is taken when the transition happens, not when this stage began.
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		LocalizableText description = ArtifactQuestLog.meetSagohaiInCellar(questContext);
		
		return new ArtifactQuestStage7_SeeTheConduit(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// Same Sagohai target as the stages before, read from the context on each call.
		return questContext.locationSagohaiEntityId;
	}
	
}
