/*
 * Applies the outcome of an army battle back to the overworld zone. After unlocking doors,
 * revealing indoor tiles and clearing battle state, it finds the overworld entity, updates the
 * army unit groups and removes the spawned units. A state still InBattle means the player fled,
 * and that case goes to processFleeing; otherwise the armies are placed back on the overworld and
 * the battle entity is removed.
 */
package dot.data.overworldevent.battle;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.saving.SaveGameService;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;
import dalrovel.Utils;

import java.util.Collection;

/**
 * Takes the result of a battle when a command has been sent to the overworld to indicate the battle is done.
 */
public class UpdateZoneAfterArmyBattleCommand implements ICommand {
	private static final long serialVersionUID = -7483566131758095694L;

	private final int overworldEntityId;
	
	public UpdateZoneAfterArmyBattleCommand(int id) {
		this.overworldEntityId = id;
	}
	
	@Override
	public void execute() {
		GameContextService service = GameContextService.serviceLocator;
		BattleService battleService=service.battleService;
		EntityPlacerService entityPlacerService=service.entityPlacerService;
		OverworldData overworldData=service.overworldData;
		int overworldZoneId=overworldData.overworldZoneId;
		SaveGameService saveGameService=service.saveGameService;
		// Read before clearState runs below; this value picks the flee branch further down.
		BattleState battleState=battleService.getBattleState();
		
		MapZone overworldZone=saveGameService.loadZone(overworldZoneId);
		
		/*
		 * Cleanup all the old data
		 */
		battleService.cleanupUnlockDoors();
		battleService.cleanupRevealIndoorTiles();
		battleService.clearState();

		Entity overworldEntity=overworldZone.entities.stream().filter(x->x.Id==overworldEntityId).findFirst().orElse(null);
		if(overworldEntity==null) {
			Logger.warning("Failed to update zone after army battle, cannot find overworld entity.");
			return;
		}
		
		OverworldBattleComponent battleComponent=overworldEntity.overworldBattleComponent;
		
		Collection<Entity> battlingEntities;
		if(battleComponent!=null) {
			battlingEntities=battleComponent.battlingEntities;
		} else {
			// With no battle component, the entity itself is the only combatant, which matches how
			// the army prepare command builds its list.
			battlingEntities=Utils.arrayListOf(overworldEntity);
		}
		
		battleService.cleanupUpdateOverworldArmyUnitGroups(battlingEntities);
		battleService.cleanupRemoveSpawnedArmyUnits(battlingEntities);

		if(battleComponent!=null) {
			// The battle never reached Victory, so the component is marked as fled, and the
			// overworld entity is left in place.
			if(battleState==BattleState.InBattle) {
				//Fled the encounter
				battleComponent.isFled=true;

				battleService.processFleeing(battleComponent);
				return;
			}

			battleService.cleanupPlaceOverworldArmyEntities(overworldEntity, battlingEntities, overworldZone);
			entityPlacerService.removeUnloadedEntity(overworldEntity, overworldZone);
		} else if(battlingEntities.isEmpty()) {
			entityPlacerService.removeUnloadedEntity(overworldEntity, overworldZone);
		}
	}
	
	//To prevent neverendingly introducing more units, just put them on reaction cooldown.
	private static void cooldownFlat(Entity enemyArmy) {
		MapBehaviorComponent mapBehaviorComponent = enemyArmy.mapBehaviorComponent;
		if(mapBehaviorComponent==null) return;

		// Lowers the tick counter by a flat 100 with no lower bound, so the result can drop below
		// zero.
		mapBehaviorComponent.gameTicks -= 100;
		
	}
	
	/**
	 * Caps the army's tick counter at its movement time minus the player's movement time minus 10.
	 * For example, enemy 100 and player 60 give a cap of 30, so a counter of 45 becomes 30 and a
	 * counter of 20 stays 20; armies without a behaviour component are skipped.
	 */
	private static void cooldownAdaptive(Entity enemyArmy, Entity player) {
		MapBehaviorComponent mapBehaviorComponent = enemyArmy.mapBehaviorComponent;
		if(mapBehaviorComponent==null) return;
		
		int enemyMovementTime=enemyArmy.getMovementTime();
		int playerMovementTime=player.getMovementTime();
		int requiredTicks=enemyMovementTime-10-playerMovementTime;
		if(mapBehaviorComponent.gameTicks>requiredTicks) {
			mapBehaviorComponent.gameTicks = requiredTicks;
		}
	}
}
