/*
 * Turns an overworld army encounter into a fight in the current zone. It finds the overworld
 * entity by id in the loaded overworld zone, takes the entities from its battle component (or the
 * entity alone when there is none), locks doors and hides indoor areas. The entities are split
 * into sides, and each side's units are spawned into its own half of the fight area facing a
 * shared point. A battle summary is then recorded and the state saved, and the player is moved to
 * a valid spot inside the allied area.
 */
package dot.data.overworldevent.battle;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.engine.component.Entity;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator5;

import dalrovel.ICommand;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

/**
 * Takes the two sides of an army battle on the overworld and converts them into a battle in the current zone.
 */
public class PrepareForArmyBattleCommand implements ICommand {
	private static final long serialVersionUID = -7483566131758095694L;

	/**
	 * Id of the overworld entity, looked up in the overworld zone each time execute runs.
	 */
	private final int overworldEntityId;
	
	public PrepareForArmyBattleCommand(int id) {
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
		
		if(overworldEntity==null) { //Failed to find the army
			return;
		}
		
		// Stays empty here, so the summary records no friendly NPCs, unlike the settlement
		// command, which fills this list.
		ArrayList<Entity> friendlyNpcs=new ArrayList<Entity>();
		
		ArrayList<Entity> battlingEntities=new ArrayList<Entity>();
		if(overworldEntity.overworldBattleComponent!=null) {
			battlingEntities.addAll(overworldEntity.overworldBattleComponent.battlingEntities);
		} else {
			// An entity without a battle component is treated as the only combatant.
			battlingEntities.add(overworldEntity);
		}

		battleService.prepareBattleLockAllDoors();
		battleService.prepareBattleHideIndoorAreas();
		
		BattleService.ArmySides sides=battleService.determineSides(battlingEntities);
		
		BattleService.FightAreaInfo fightAreaDetails=battleService.getFightArea();
		
		for (Entity army : sides.alliedEntities) {
			battleService.spawnUnits(army, fightAreaDetails.goodArea, fightAreaDetails.positionToFaceTowards);
		}
		
		for (Entity army : sides.enemyEntities) {
			battleService.spawnUnits(army, fightAreaDetails.badArea, fightAreaDetails.positionToFaceTowards);
		}

		battleService.createBattleSummary(battlingEntities, friendlyNpcs, zone);
		battleService.saveState();
		
		// The validator uses the indoors array, and the finder is limited to the allied area so
		// the player starts on the same side as the allied units.
		boolean[][] isInDoors=zone.map.getIndoorsArray();
		SpawnMapPositionValidator5 validator=new SpawnMapPositionValidator5(zone.map, isInDoors);
		StandardLocationFinder locationFinder=new StandardLocationFinder(zone.map.width, zone.map.height, validator);
		locationFinder.restrictArea(fightAreaDetails.goodArea);
		
		MapPosition playerPosition=locationFinder.getPosition();
		// If no spot is found, the battle has already been set up and saved, but the player stays
		// where they are.
		if(playerPosition==null) {
			Logger.information("Failed to select player position for battle");
			return;
		}
		
		//Teleport the player to the new area.
		movementService.moveEntity(service.currentZone.map, service.player, playerPosition.x, playerPosition.y, true);
	}
}
