/*
 * Turns an overworld battle at a settlement into a fight in the current zone. The overworld entity
 * is found by id and must carry a battle component; if it is missing, the command stops before
 * changing the zone. Doors are locked, indoor areas and non-combat NPCs are hidden, and the
 * component's entities are split into sides and spawned into opposite halves of the fight area.
 * Friendly NPCs inside the allied area are then gathered for the battle summary, the state is
 * saved, and the player is moved into the allied area.
 */
package dot.data.overworldevent.battle;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.engine.component.Entity;
import dot.engine.component.OverworldBattleComponent;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator5;

import dalrovel.ICommand;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Takes a battle on the overworld and converts it to a settlement battle, used to place the player near the besieged settlement.
 */
public class PrepareForSettlementBattleCommand implements ICommand {
	private static final long serialVersionUID = -7483566131758095694L;

	private final int overworldEntityId;
	
	public PrepareForSettlementBattleCommand(int id) {
		this.overworldEntityId = id;
	}
	
	@Override
	public void execute() {
		GameContextService service = GameContextService.serviceLocator;
		BattleService battleService=service.battleService;
		OverworldData overworldData=service.overworldData;
		int overworldZoneId=overworldData.overworldZoneId;
		MapZone overworldZone=service.saveGameService.loadZone(overworldZoneId);
		MapZone zone=service.currentZone;
		EntityMovementService movementService=service.movementService;
		
		Entity overworldEntity=overworldZone.entities.stream().filter(x->x.Id==overworldEntityId).findFirst().orElse(null);
		
		if(overworldEntity==null) {
			// Failed to find the army
			return;
		}
		
		OverworldBattleComponent battleComponent = overworldEntity.overworldBattleComponent;
		// Unlike the army command, a lone entity is not accepted as a battle here, so a missing
		// component is logged and nothing is changed.
		if(battleComponent==null) {
			Logger.information("Overworld entity has no battle component");
			return;
		}

		battleService.prepareBattleLockAllDoors();
		battleService.prepareBattleHideIndoorAreas();
		battleService.prepareBattleHideNonCombatNpcs();

		BattleService.ArmySides sides = battleService.determineSides(battleComponent.battlingEntities);
		BattleService.FightAreaInfo fightAreaDetails = battleService.getFightArea();
		
		for (Entity army : sides.alliedEntities) {
			battleService.spawnUnits(army, fightAreaDetails.goodArea, fightAreaDetails.positionToFaceTowards);
		}
		
		for (Entity army : sides.enemyEntities) {
			battleService.spawnUnits(army, fightAreaDetails.badArea, fightAreaDetails.positionToFaceTowards);
		}

		// Runs after spawning, and its result goes into the summary, where the army command passes
		// an empty list instead.
		ArrayList<Entity> friendlyNpcs = battleService.prepareBattleProcessFriendlyNpcs(fightAreaDetails.goodArea);
		battleService.createBattleSummary(battleComponent.battlingEntities, friendlyNpcs, zone);
		
		// State is saved before the player is moved, so a failed position search below still
		// leaves the battle saved.
		battleService.saveState();
		
		boolean[][] isInDoors=zone.map.getIndoorsArray();
		SpawnMapPositionValidator5 validator=new SpawnMapPositionValidator5(zone.map, isInDoors);
		StandardLocationFinder locationFinder=new StandardLocationFinder(zone.map.width, zone.map.height, validator);
		locationFinder.restrictArea(fightAreaDetails.goodArea);
		
		MapPosition playerPosition=locationFinder.getPosition();
		if(playerPosition==null) {
			Logger.information("Failed to select player position for battle");
			return;
		}
		
		//Teleport the player to the new area.
		movementService.moveEntity(service.currentZone.map, service.player, playerPosition.x, playerPosition.y, true);
	}
}
