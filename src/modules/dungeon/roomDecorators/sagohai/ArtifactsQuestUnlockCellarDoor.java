/*
 * An immediate effect that, while the artifact quest's current stage is an
 * ArtifactQuestStage7_SeeTheConduit, unlocks a locked door and switches the current zone's music
 * to "sagohais_theme". execute checks the quest context, the quest and the stage in turn; it
 * returns true without changes if any check fails, and also returns true after acting. The door is
 * unlocked before the music changes.
 */
package modules.dungeon.roomDecorators.sagohai;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;
import dot.services.door.DoorService;

import dalrovel.Params;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;
import modules.quests.fixed.artifacts.stages.ArtifactQuestStage7_SeeTheConduit;

public class ArtifactsQuestUnlockCellarDoor implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("ArtifactsQuestUnlockCellarDoor", this);
	}

	@Override
	public boolean execute(GameContextService gameContext, Entity source, Params params)
	{
		ArtifactQuestContext questContext = ArtifactQuestActions.getQuestContext();		
		if (questContext == null)
			return true; // nothing to do, no quest context
		
		Quest quest = questContext.quest;
		if (quest == null)
			return true; // nothing to do, quest not started
		
		QuestStage stage = quest.currentStage;
		// The instanceof test also rejects a null current stage, so no separate null check is
		// needed.
		if (!(stage instanceof ArtifactQuestStage7_SeeTheConduit))
			return true; // nothing to do, wrong stage
		
		this.unlockDoor(gameContext);
		
		this.changeMusic(gameContext);
		
		return true;
	}

	private void changeMusic(GameContextService gameContext)
	{
		MapZone zone = gameContext.currentZone;
		MusicPackage musicPackage = MusicPackagesBank.instance.getSafe("sagohais_theme");
		// The package is assigned on the current zone object only, so other zones keep their
		// music.
		zone.musicPackage = musicPackage;
	}

	private void unlockDoor(GameContextService gameContext)
	{
		DoorService doorService = gameContext.doorService;
		
		// Takes the first entity with a locked door component, in the order EntityManager returns
		// them. If several doors are locked, only that first one is opened.
		Entity doorEntity = EntityManager.instance.getEntities().stream()
			.filter(x -> x.doorComponent != null)
			.filter(x -> x.doorComponent.isLocked)
			.findFirst()
			.orElse(null);
		
		if (doorEntity == null)
			return; // nothing to do, no door
		
		doorEntity.doorComponent.isLocked = false;
		// After clearing isLocked, the door service recomputes the door's blocking state on the
		// active map, so the map's blocking matches the unlocked door.
		doorService.refreshDoorBlockingState(doorEntity, gameContext.activeMap);
	}

	@Override
	public String getDescription(GameContextService gameContext, Params params)
	{
		return null;
	}
	

}
