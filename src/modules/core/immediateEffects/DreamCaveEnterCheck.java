/*
 * Controls entry to an area based on progress in the "artifact" quest. execute returns true once
 * the quest is completed, or when the active quest's current stage is not one of the seven early
 * stage classes it lists. It returns false when the quest is not active, or when its context,
 * quest object or current stage is null. It also returns false when the stage is one of those
 * early classes. Each false path first calls displayInvalid for on-screen, message and sound
 * feedback.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.quests.QuestService;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;
import dot.sound.SoundService;

import dalrovel.Params;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage1_AskAroundTown;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage2_VisitSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage3_SlayTheCellarMonster;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage4_ReturnToSagohai;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage5_FindSagohaisStaff;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage6_WhatsNext;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage7_SeeTheConduit;

public class DreamCaveEnterCheck implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DreamCaveEnterCheck", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {

		QuestService questService = gcs.questService;

		// Completion is checked first, so a finished quest lets the player in without any context
		// or stage lookup.
		boolean isCompleted = questService.isCompleted("artifact");
		if (isCompleted) {
			return true;
		}

		boolean isActive = questService.isActive("artifact");
		if (!isActive) {
			// Have not started quest yet
			displayInvalid(gcs);
			return false;
		}

		// Check quest stage
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();
		if (questContext == null) {
			// No quest context??
			displayInvalid(gcs);
			return false;
		}

		Quest quest = questContext.quest;
		if (quest == null) {
			displayInvalid(gcs);
			return false;
		}

		QuestStage stage = quest.currentStage;
		if (stage == null) {
			displayInvalid(gcs);
			return false;
		}

		// Stages one through seven block entry. Any other QuestStage class falls through and
		// passes.
		if ((stage instanceof ArtifactQuestStage1_AskAroundTown)
				|| (stage instanceof ArtifactQuestStage2_VisitSagohai)
				|| (stage instanceof ArtifactQuestStage3_SlayTheCellarMonster)
				|| (stage instanceof ArtifactQuestStage4_ReturnToSagohai)
				|| (stage instanceof ArtifactQuestStage5_FindSagohaisStaff)
				|| (stage instanceof ArtifactQuestStage6_WhatsNext)
				|| (stage instanceof ArtifactQuestStage7_SeeTheConduit)
		) {
			displayInvalid(gcs);
			return false;
		}

		// This stage is OK
		return true;
	}

	/**
	 * Both strings are localized through L at call time, and the message is filed as
	 * NotificationType.Quest, not as a combat message.
	 */
	private void displayInvalid(GameContextService gcs) {
		OverheadTextService overheadTextService = gcs.overheadTextService;
		NotificationService notificationService = gcs.notificationService;
		SoundService soundService = gcs.soundService;

		overheadTextService.createOverheadText(L("Prevented"));
		notificationService.addMessage(L("A magical barrier prevents you from entering."), NotificationType.Quest);
		soundService.playSound("invalid_input");
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return null;
	}
}
