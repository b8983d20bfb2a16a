/*
 * Cellar-monster stage that attaches the Sagohai stage 3 dialog and no dungeon listeners.
 * Advancing returns the stage for going back to Sagohai after the beast. That stage gets the
 * current world time in ticks as its start and a log description made from the quest context. Its
 * target location is Sagohai's location id from that context.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage3Dialog;

public class ArtifactQuestStage3_SlayTheCellarMonster extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage3_SlayTheCellarMonster(LocalizableText description, long startTime) {
		super(description, startTime);
		expires = -1L;
	}

	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		// A new empty list is returned on each call, so a caller can add to it without touching
		// this stage.
		return new ArrayList<ISubscribes>();
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
		dialogExtenders.add(new SagohaiStage3Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		LocalizableText description = ArtifactQuestLog.returnToSagohaiAfterBeast(questContext);
		
		return new ArtifactQuestStage4_ReturnToSagohai(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		return questContext.locationSagohaiEntityId;
	}
		
}
