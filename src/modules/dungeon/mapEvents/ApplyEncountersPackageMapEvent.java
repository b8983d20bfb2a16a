/*
 * Spreads monster encounters from a named encounter package over a share of the map's rooms.
 * create looks the package up in EncounterPackageBank and reads whether rooms act as wander areas.
 * _execute works out how many rooms to fill and keeps only rooms with no monsters, a decorator
 * that allows spawns (or no decorator) and no encounter yet. It picks that many at random and, for
 * each, takes an encounter from pickWeightedEncounter. Each spawned monster then gets a tile from
 * TileSelectionService before it is handed to map.tryAdd.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.EncounterPackageBank;
import dot.data.dungeons.EncounterOption;
import dot.data.dungeons.EncounterPackage;
import dot.data.encounters.Encounter;
import dot.data.monsters.Monster;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ApplyEncountersPackageMapEvent extends MapgenEvent {
	
	private static final long serialVersionUID = -2486035844995395831L;
	private EncounterPackage encounterPackage;
	private boolean assignRoomsAsWanderArea;

	public ApplyEncountersPackageMapEvent() {
		super("ApplyEncounters");
	}

	@Override
	public MapgenEvent create(Params params) {
		ApplyEncountersPackageMapEvent copy = new ApplyEncountersPackageMapEvent();
		String encounterPackageParam = params.getStr("encounterPackage");
		copy.encounterPackage = EncounterPackageBank.instance.get(encounterPackageParam);
		// The default is true, so each monster's wander area is its whole room unless configured
		// otherwise.
		copy.assignRoomsAsWanderArea = params.getBoolean("assignRoomsAsWanderArea", true);
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		TileSelectionService tileSelectionService = service.tileSelectionService;
		
		ArrayList<EncounterOption> encounterOptions = encounterPackage.encounterOptions;
		if (encounterOptions.isEmpty()) {
			return;
		}
 		
 		ArrayList<MapRoom> rooms = map.rooms;
 		// The package's fraction is applied to all rooms, rounded, and kept at 1 or more. For
 		// example, 10 rooms at 0.25 gives round(2.5) = 3, and an empty room list still gives 1.
 		int roomsWithEncounters = (int) Math.max(Math.round((double) rooms.size() * encounterPackage.encounterRooms), 1);
 		
 		// The filters run on all rooms, but the count above came from all rooms, so the count may
 		// exceed the number of viable rooms.
 		ArrayList<MapRoom> viableRooms = rooms.stream()
 			.filter(x -> x.monsters.isEmpty())
 			.filter(x -> x.getDecorator() == null || x.getDecorator().allowEnemySpawns)
 			.filter(x -> !x.encounterPlaced)
 			.collect(Collectors.toCollection(ArrayList::new)); 
 		ArrayList<MapRoom> encounterRooms = Utils.randomItems(viableRooms, roomsWithEncounters);
 				
 		
		for (MapRoom room: encounterRooms) {
			Encounter encounter = pickWeightedEncounter(encounterOptions);
			if (encounter == null) {
				continue;
			}
			
			ArrayList<Monster> monsters = encounter.generateSpawn();
			if (monsters.isEmpty()) {
				continue;
			}
			
			// The room is marked once a non-empty spawn exists, before any tile is found, so later
			// runs of this event skip it even if no monster lands.
			room.encounterPlaced = true;
			
			for (Monster monster: monsters) {
				MapArea wanderArea = null;
				if (assignRoomsAsWanderArea) {
					wanderArea = room.mapArea();
				}
				
				// Each monster gets its own spawn tile inside the room's area. A monster whose
				// tile lookup returns null is skipped.
				MapPosition location = tileSelectionService.selectSpawnTile(map, room.mapArea(), 4);
				if (location != null) {
					PlacedMonster placedMonster = new PlacedMonster(monster, room, wanderArea, location, true);
					map.tryAdd(placedMonster);
				}
			}
		}
	}

	/**
	 * Cumulative weight selection. With weights 1 and 3 the total is 4: a roll of 2.5 passes the
	 * first option (cumulative 1) and lands in the second (cumulative 4). One encounter is then
	 * picked uniformly from that option's list.
	 */
	private Encounter pickWeightedEncounter(ArrayList<EncounterOption> encounterOptions) {
		double currentWeight = 0;
		double totalWeight = encounterOptions.stream().mapToDouble(i -> i.weight).sum();
		
		double roll = Utils.randDouble() * totalWeight;
		for (EncounterOption encounterOption: encounterOptions) {
			currentWeight += encounterOption.weight;
			if (roll > currentWeight) {
				continue;
			}
			
			return Utils.randomItem(encounterOption.encounters);
		}
		
		// Reached only if no cumulative weight reaches the roll.
		throw new RuntimeException("Error generating dungeon encounters");
	}
}
