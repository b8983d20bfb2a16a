package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.sounds.SoundBank;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.services.IHasRequirements;
import dot.services.data.GlobalDataService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

/**
 * Can spawn 1 to 3 ravager elite hunters out of the player's vision. Spawn date, chance and last
 * check time are kept in global data between calls.
 */
public class RavagerHunterSpawn implements ImmediateEffectFactory, IHasRequirements {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RavagerHunterSpawn", this);
	}
	
	@Override
	public String getDescription(GameContextService gc, Params params) {
		return null;
	}
	
	/**
	 * Every path returns true, so this effect never reports failure, even when nothing spawns.
	 */
	@Override
	public boolean execute(GameContextService gc, Entity entity, Params params) {
		WorldTime worldTime = gc.worldTime;
		GlobalDataService globalDataService = gc.globalDataService;
		EntityCreationService entityCreationService = gc.entityCreationService;
		TileSelectionService tileSelectionService = gc.tileSelectionService;
		EntityPlacerService entityPlacerService = gc.entityPlacerService;
		SoundService soundService = gc.soundService;
		NotificationService notificationService = gc.notificationService;
		TileMap activeMap = gc.activeMap;
		
		//don't allow spawn points until certain things are met
		if (!isValidSpawnArea(gc))
			return true;
		
		final String SPAWN_DATE_KEY = "ravager_hunter_latest_spawn_date";
		final String SPAWN_CHANCE_KEY = "ravager_hunter_spawn_chance";
		final String LAST_CHECK_KEY = "ravager_hunter_last_check_time";
		
		//defaults
		double startSpawnChance = 0.15;
		int minBetweenSpawns = 3;
		
		long currentTime = worldTime.getTimeInTicks();
		Long spawnDate = globalDataService.getData(SPAWN_DATE_KEY, Long.class);
		Double spawnChance = globalDataService.getData(SPAWN_CHANCE_KEY, Double.class);
		Long lastCheckTime = globalDataService.getData(LAST_CHECK_KEY, Long.class);
		
		// On first use there is no stored spawn date or chance, so the date starts at 0 and the
		// chance at 0.15.
		if (spawnDate == null)
			spawnDate = 0L;
		if (spawnChance == null)
			spawnChance = startSpawnChance;
		
		//first check - only go past this if it is ready to roll again
		if (lastCheckTime != null) {
			// Allows at most one roll per in-game hour. With no stored check time this gate is
			// skipped.
			double checkHoursPast = worldTime.getPassedHours(lastCheckTime);
			if (checkHoursPast < 1)
				return true;
		}
		
		//second check - only go past this if it hasn't been too soon since the last spawn
		double daysSinceLastSpawn = worldTime.getPassedHours(spawnDate) / 24;
		// Hours are divided by 24. For example, 60 hours is 2.5 days, which is under 3, so there
		// is no roll.
		if (daysSinceLastSpawn < minBetweenSpawns)
			return true;
		
		//at this point we can check to see if it should spawn
		globalDataService.setData(LAST_CHECK_KEY, currentTime);
		
		// The check time is saved before rolling, so a failed roll also starts the hourly wait.
		// Earlier returns leave it unchanged.
		if (!Utils.roll(spawnChance)) {
			// Each failed roll raises the chance by 0.05: 0.15, then 0.20, then 0.25. It keeps
			// rising until a spawn resets it.
			spawnChance += 0.05;
			globalDataService.setData(SPAWN_CHANCE_KEY, spawnChance);
			return true;
		}
		
		//make sure we can find our base monster data
		Monster ravagerElite = MonsterBank.instance.getSafe("ravager_elite_hunter");
		if (ravagerElite == null) {
			Logger.information("RavagerHunterSpawn - failed to find ravager_elite.");
			return true;
		}
			
		//random number of spawns
		int amount = Utils.randInt(1, 3);
		// The validator is built once, using the monster's size, and is reused for every spawn
		// pick.
		MapArea mapArea = activeMap.getArea();
		MapPositionValidator validator = tileSelectionService.selectSpawnNotInVisionTileValidator(activeMap, mapArea, ravagerElite.size);
		
		boolean didSpawn = false;
		for (int i = 0; i < amount; i++) {
			//get a spawn position if we can
			MapPosition position = tileSelectionService.selectSpawnTile(activeMap, mapArea, validator);
			// Stops at the first tile that cannot be found. Monsters already placed in this call
			// stay.
			if (position == null) {
				Logger.information("RavagerHunterSpawn - failed to find valid spawn position.");
				break;
			}
			
			didSpawn = true;
			
			//create the monster entity
			Entity ravagerEntity = entityCreationService.monster(ravagerElite, position, null);
			entityPlacerService.placeSimpleEntity(ravagerEntity);
		}

		// If none could be placed, the date and chance are kept. A new roll can then happen after
		// the next hour.
		if (!didSpawn)
			return true;
		
		//it spawned the monster(s), save the details and reset the chance
		globalDataService.setData(SPAWN_DATE_KEY, currentTime);
		// After a spawn the chance goes back to 0.15, and the next roll is at least 3 days away.
		globalDataService.setData(SPAWN_CHANCE_KEY, startSpawnChance);
		
		//announce it
		soundService.playSound("ravager_call_02");
		String spawnMessage = "The air is thick with the scent of blood. Something knows you are here.";
		
		//announce it as a special notification
		notificationService.addMessage(spawnMessage, NotificationType.Special);
		
		return true;
	}
	
	/**
	 * Only dungeon-like zones qualify. The overworld, outdoor zones, zones flagged blockQuestRooms
	 * and city zones are excluded.
	 */
	private boolean isValidSpawnArea(GameContextService gc) {
		//get the current zone
		MapZone currentZone = gc.currentZone;
		
		//don't allow on the overworld
		if (gc.isOverworld)
			return false;
		
		//don't allow outside
		if (currentZone.isOutside)
			return false;
		
		//don't allow spawns in quest rooms
		if (currentZone.blockQuestRooms)
			return false;
		
		//don't allow in settlements
		boolean isSettlement = StringUtils.isEqual(currentZone.dungeonType, "city");
		if (isSettlement)
			return false;
		
		//don't allow if there is already an elite ravager hunter in the level
		boolean eliteRavagerExists = EntityManager.instance.getBehaviorEntities().stream().filter(x -> x.monsterComponent != null).anyMatch(x -> x.monsterComponent.monster.is("ravager_elite_hunter"));
		// A hunter already among the behavior entities blocks a new spawn, so hunters never stack
		// in one level.
		if (eliteRavagerExists)
			return false;
		
		return true;
	}

	/**
	 * Declares the monster and sound keys that execute depends on.
	 */
	@Override
	public void checkRequirements() {
		MonsterBank.instance.checkRequirement("ravager_elite_hunter");
		SoundBank.instance.checkRequirement("ravager_call_02");
	}
}
