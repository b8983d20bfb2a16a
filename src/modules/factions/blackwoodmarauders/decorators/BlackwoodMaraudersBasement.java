/*
 * Decorates the basement room that holds the marauders' chief. It first reserves the tile in front
 * of the door, then places two tapestries on the top row, a looted chest, a north-fitted cooking
 * station and several picnic tables. Finally it selects a spawn tile and adds the chief as a boss
 * monster. Every feature request is applied through map.tileReservation on this room.
 */
package modules.factions.blackwoodmarauders.decorators;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class BlackwoodMaraudersBasement extends RoomDecorator {
	private static final long serialVersionUID = 8058757297887085586L;

	public BlackwoodMaraudersBasement() {
		super("blackwood_marauders_basement");
	}

	@Override
	public MapSize getPreferredSize() {
		var width = Utils.randInt(14, 17);
		var height = Utils.randInt(9, 12);
		return new MapSize(width,height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		var roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		
		// Both tapestries sit in row 0, at columns from randInt(1, 3) and randInt(8, 10), which
		// keeps them in two separate column bands.
		PlacementRequest.placeFeature("tapestry").atLocation(Utils.randInt(1, 3), 0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("tapestry").atLocation(Utils.randInt(8, 10), 0).applyTo(map.tileReservation, room);
		
		// The chest uses the chest_marauders loot table and one tile of padding.
		PlacementRequest.placeLootableFeature("chest_1_north", "chest_marauders")
			.withPadding(1)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cooking_station_north")
				.atLocation(PlacementLocation.NorthFitted)
				.applyTo(map.tileReservation, room);

		// The list holds a single key, so randomItem always yields "picnictable2x3_1"; the loop
		// bound calls randInt(4,5) again on each pass.
		var list = new ArrayList<String>();
		list.add("picnictable2x3_1");
		for (var x = 0; x < Utils.randInt(4,5); x++){
			PlacementRequest.placeFeature(Utils.randomItem(list))
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		}
		
		//Add boss
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		MapPosition spawnTile = tileSelectionService.selectSpawnTile(map, room.mapArea());
		var chief = new PlacedMonster(MonsterBank.instance.get("blackwood_chief"), room, spawnTile, true);
		EntityCreationService entityCreationService = GameContextService.serviceLocator.entityCreationService;
		// Boss defeat events are attached to the chief before it is added to room.monsters.
		entityCreationService.addBossDefeatDeathEvents(chief);
		room.monsters.add(chief);
	}
}
