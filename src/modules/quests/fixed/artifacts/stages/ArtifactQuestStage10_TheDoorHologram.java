/*
 * Quest stage that makes the Sagohai stage 10 dialog available and registers no dungeon listeners.
 * Advancing builds the Tempest Order stage from the current world time in ticks and a log text
 * about the revealed ruins. The target location is read from the shared quest context each time it
 * is asked for.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage10Dialog;

public class ArtifactQuestStage10_TheDoorHologram extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage10_TheDoorHologram(LocalizableText description, long startTime) {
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
		dialogExtenders.add(new SagohaiStage10Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		// The tick count at the moment of transition becomes the next stage's start time.
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		LocalizableText description = ArtifactQuestLog.TempestOrderRuinsRevealed(questContext);
		
		return new ArtifactQuestStage11_TempestOrder(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// Read fresh from the context on every call rather than stored in the stage.
		return questContext.locationSagohaiEntityId;
	}
		
}
