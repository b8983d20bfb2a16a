/*
 * Applies a settlement battle's outcome to the overworld zone. Cleanup unlocks doors, reveals
 * indoor tiles, restores hidden NPCs and clears battle state; then the overworld entity and its
 * battle component are looked up, and the command stops with a warning if either is missing. If
 * the battle was not won, the component is flagged as fled and handled by processFleeing. On
 * victory the armies are placed, the battle entity is replaced by the settlement it fought over,
 * and a nearby siege fire is removed.
 */
package dot.data.overworldevent.battle;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.engine.component.Entity;
import dot.engine.component.OverworldBattleComponent;
import dot.saving.SaveGameService;
import dot.services.placement.EntityPlacerService;

import dalrovel.ICommand;
import dalrovel.map.MapPosition;

/**
 * Takes the result of a battle from a settlement battle and uses that to update the overworld.
 */
public class UpdateZoneAfterSettlementBattleCommand implements ICommand {
	private static final long serialVersionUID = -7483566131758095694L;

	private final int overworldEntityId;
	
	public UpdateZoneAfterSettlementBattleCommand(int id) {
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
		// Read before clearState; this value decides between the flee branch and the victory
		// branch.
		BattleState battleState=battleService.getBattleState();

		/*
		 * Cleanup all the old data
		 */
		battleService.cleanupUnlockDoors();
		battleService.cleanupRevealIndoorTiles();
		// Counterpart to hiding non-combat NPCs in the settlement prepare command.
		battleService.cleanupAddHiddenNpcs();
		battleService.clearState();
		
		MapZone overworldZone=saveGameService.loadZone(overworldZoneId);
		
		Entity overworldEntity=overworldZone.entities.stream().filter(x->x.Id==overworldEntityId).findFirst().orElse(null);
		if(overworldEntity==null) {
			Logger.warning("Failed to update zone after settlement battle, cannot find overworld entity.");
			return;
		}
		
		OverworldBattleComponent overworldBattleComponent=overworldEntity.overworldBattleComponent;

		if(overworldBattleComponent==null) {
			Logger.warning("Failed to update zone after settlement battle, cannot find battle data.");
			return;
		}
		
		battleService.cleanupUpdateOverworldArmyUnitGroups(overworldBattleComponent);
		battleService.cleanupRemoveSpawnedArmyUnits(overworldBattleComponent);

		// Fled or died the encounter
		if(battleState==BattleState.InBattle) {
			overworldBattleComponent.isFled=true;

			battleService.processFleeing(overworldBattleComponent);
			return;
		}

		// Battle was won
		battleService.cleanupPlaceOverworldArmyEntities(overworldEntity, overworldZone);
		entityPlacerService.removeUnloadedEntity(overworldEntity, overworldZone);
		// The besieged location goes back into the overworld zone in place of the removed battle
		// entity.
		entityPlacerService.addUnloadedEntity(overworldBattleComponent.battlingLocation, overworldZone);

		// Discovery is copied onto the settlement, so a discovered battle does not leave an
		// undiscovered settlement behind.
		if(overworldEntity.mapSpatialComponent.isDiscovered) {
			overworldBattleComponent.battlingLocation.mapSpatialComponent.isDiscovered = true;
		}
		// The battle entity's position is the centre for the search below, which matches siege
		// fire features within line distance 1.
		MapPosition locationPosition=overworldEntity.getMapPosition();

		// Remove the siege fire
		Entity siegeFire=overworldZone.entities.stream().filter(x->x.featureComponent!=null)
			.filter(x->x.featureComponent.feature.is("siege_fire"))
			.filter(x->x.lineDistanceTo(locationPosition)<=1)
			.findFirst().orElse(null);

		// Only the first matching fire is removed, even if several lie within range.
		entityPlacerService.removeUnloadedEntity(siegeFire, overworldZone);

	}
}
