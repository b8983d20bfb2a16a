package modules.quests.fixed.artifacts.interaction;

import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapZoneReferenceComponent;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.ICommand;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage1_AskAroundTown;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage2_VisitSagohai;

/**
 * Unlocks cellar door in Sagohai's house, unless the artifact quest is still in stage 1 or 2
 */
public class DungeonConversionSagohaiHouse_0_5_19 implements ICommand {
	/**
	 * Fixed serial version id; keep it unchanged so previously serialized instances still
	 * deserialize.
	 */
	private static final long serialVersionUID = 2757990273814900530L;

	@Override
	public void execute() {
		unlockCellarDoor();
	}

	/**
	 * Each missing piece (quest context, quest, door entity, zone reference) ends the method
	 * silently and leaves the door as it was.
	 */
	private void unlockCellarDoor() {
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		if (questContext == null) return;

		Quest quest = questContext.quest;
		if (quest == null) return;

		// leave it locked in stages 1 & 2
		QuestStage stage = quest.currentStage;
		boolean leaveItLockedStage =
			stage instanceof ArtifactQuestStage1_AskAroundTown ||
			stage instanceof ArtifactQuestStage2_VisitSagohai;
		if (leaveItLockedStage) return;

		// find cellar door
		Entity cellarDoor = EntityManager.instance.getEntities().stream()
			.filter(x -> x.featureComponent != null)
			.filter(x -> x.featureComponent.feature.is("sagohai_cellar_door"))
			.findFirst().orElse(null);
		if (cellarDoor == null) return;

		// it exists but it has no door component. so it won't be locked.
		MapZoneReferenceComponent mapZoneReferenceComponent = cellarDoor.mapZoneReferenceComponent;
		if (mapZoneReferenceComponent == null) return;

		// unlock it
		mapZoneReferenceComponent.isLocked = false;
	}
}
