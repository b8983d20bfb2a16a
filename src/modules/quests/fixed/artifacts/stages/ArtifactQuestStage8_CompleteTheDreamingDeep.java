/*
 * Dreaming Deep stage that attaches the Sagohai stage 8 dialog and no dungeon listeners. Advancing
 * goes to the stage 9 return-to-Sagohai class, started at the current world tick with the
 * dreaming-deep-completed log text. Like the ask-around stage, it reports -1 as its target
 * location.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage8Dialog;

public class ArtifactQuestStage8_CompleteTheDreamingDeep extends QuestStage {

	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage8_CompleteTheDreamingDeep(LocalizableText description, long startTime) {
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
		dialogExtenders.add(new SagohaiStage8Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		
		long startTime = service.worldTime.getTimeInTicks();
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		// The completion text is built at the moment of transition, from whatever the quest
		// context holds then.
		LocalizableText description = ArtifactQuestLog.dreamingDeepCompleted(questContext);
		
		return new ArtifactQuestStage9_ReturnToSagohai(description, startTime);
		
	}

	@Override
	public int getTargetLocationEntityId() {
		// Returns -1 rather than the Sagohai location id that the stages before it read from the
		// context.
		return -1;
	}

}
