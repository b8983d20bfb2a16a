/*
 * Last stage in the chain shown: it attaches the Sagohai stage 11 dialog, registers no dungeon
 * listeners and never advances. Its target location is Sagohai's location id, read from the shared
 * quest context on each call.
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
import modules.quests.fixed.artifacts.dialog.SagohaiStage11Dialog;

public class ArtifactQuestStage11_TempestOrder extends QuestStage {

	/**
	 * Same number as the other stage classes; each class is serialized on its own, so the shared
	 * value does not clash.
	 */
	private static final long serialVersionUID = -1187139648681495084L;

	public ArtifactQuestStage11_TempestOrder(LocalizableText description, long startTime) {
		super(description, startTime);
		// Set to -1, as in every stage constructor shown.
		expires = -1L;
	}
	
	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		return new ArrayList<ISubscribes>();
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		ArrayList<DialogExtender> dialogExtenders = new ArrayList<DialogExtender>();
		dialogExtenders.add(new SagohaiStage11Dialog());
		return dialogExtenders;
	}

	@Override
	public QuestStage nextStage(GameContextService service) {
		return null; // no further stage
	}

	@Override
	public int getTargetLocationEntityId() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		return questContext.locationSagohaiEntityId;
	}
		
}
