/*
 * A one-time conversion that removes the sacred cellar beasts once the artifact quest is past
 * stage three. execute ignores its arguments, calls killBeast and returns true. killBeast takes
 * services from the static serviceLocator and uses a global flag so its work runs only once. It
 * then reads the quest stage and removes matching non-NPC behavior entities through the entity
 * placer.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;
import dot.services.data.GlobalDataService;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.HashSet;

import modules.dungeon.roomDecorators.sagohai.SagohaiCellarRoomDecorator;
import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage1_AskAroundTown;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage2_VisitSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage3_SlayTheCellarMonster;

public class DungeonConversionSagohaiCellar_0_5_19 implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DungeonConversionSagohaiCellar_0_5_19", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {
		killBeast();
		return true;
	}

	private void killBeast() {

		GameContextService gcs = GameContextService.serviceLocator;

		GlobalDataService globalDataService = gcs.globalDataService;

		EntityPlacerService entityPlacerService = gcs.entityPlacerService;

		// The flag is set before any quest check, so a missing context or quest, or an early
		// stage, still marks the conversion done, and it is not retried later.
		if (globalDataService.hasData("ArtifactsDidHandleCellarBeast", true)) {
			// Already did
			return;
		}
		globalDataService.setData("ArtifactsDidHandleCellarBeast", true);

		// Check quest stage
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		if (questContext == null) {
			return;
		}

		Quest quest = questContext.quest;
		if (quest == null) {
			return;
		}
		// A null stage matches none of the instanceof checks below, so it leads to removal.
		QuestStage stage = quest.currentStage;

		boolean leaveTheBeastAlive = (stage instanceof ArtifactQuestStage1_AskAroundTown)
				|| (stage instanceof ArtifactQuestStage2_VisitSagohai)
				|| (stage instanceof ArtifactQuestStage3_SlayTheCellarMonster);

		if (leaveTheBeastAlive) {
			// At this stage the Cellar beast is intended to be alive
			return;
		}


		// The shared collection is copied into a HashSet, so each entity's key is checked with a
		// hash lookup.
		HashSet<String> sacredBeasts = new HashSet<>(SagohaiCellarRoomDecorator.sacredBeasts);

		// NPCs are excluded by the npcComponent filter even if their monster key matches, and
		// beasts the player summoned are also kept.
		ArrayList<Entity> toRemove = EntityManager.instance
				.getBehaviorEntities()
				.stream()
				.filter(x -> x.npcComponent == null)
				.filter(x -> sacredBeasts.contains(x.getMonsterKey()) && !x.isPlayerSummoned())
				.collect(Utils.toArrayList());

		entityPlacerService.removeEntities(toRemove);
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return null;
	}
}
