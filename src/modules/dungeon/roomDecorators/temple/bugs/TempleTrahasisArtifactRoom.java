/*
 * Furnishes a temple artifact room: a temple_dynamo reserved at the exact centre, a mixed group of
 * darkling nests, infused creatures and angry adventurers, then scattered large bones and floor
 * blood. Creatures are placed through PlacementRequest builders restricted to a 7x7 area about the
 * centre, or that area shifted for one adventurer pair. All of them share a wander area that
 * reaches ten tiles past the room. Bones and blood are picked afterwards with the tile selection
 * service, once the dynamo and creatures are in place.
 */
package modules.dungeon.roomDecorators.temple.bugs;

import dot.GameContextService;
import dot.combat.FloorBloodService;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class TempleTrahasisArtifactRoom extends RoomDecorator {


	private static final long serialVersionUID = -1430882274056895179L;

	public TempleTrahasisArtifactRoom() {
		super("temple_trahasis_artifact_room");
		avoidDoors = true;
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(Utils.randInt(16,22),Utils.randInt(16,22));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		GameContextService service = GameContextService.serviceLocator;
		FloorBloodService floorBloodService = service.floorBloodService;
		TileSelectionService tileSelectionService = service.tileSelectionService;
		
		Feature bones = Feature.get("bones_large");
		
		MapArea roomArea = room.mapArea();
		
		PlacementRequest.placeFeature("temple_dynamo")
			.atLocation(PlacementLocation.ExactCenter)
			.withPadding(1)
			.applyTo(map.tileReservation, room);
		
		MapArea spawnArea = room.getCenterMapPosition().createArea(7, 7);
		MapArea wanderArea = roomArea.expand(10);
		// shift(-5,-5) moves the 7x7 spawn square five tiles toward lower x and y, so the two
		// adventurers placed there start apart from the rest while still sharing wanderArea.
		MapArea banditArea = spawnArea.shift(-5,-5);
		PlacementRequest.placeCreature("darkling_nest")
			.withAreaRestriction(spawnArea)
			.withWanderArea(wanderArea)
			.placeMany(2)
			.applyTo(map, room);
		PlacementRequest.placeCreature("adventurer_angry_noob")
			.withAreaRestriction(banditArea)
			.withWanderArea(wanderArea)
			.placeMany(2)
			.applyTo(map, room);
		PlacementRequest.placeCreature("adventurer_angry_noob")
			.withAreaRestriction(spawnArea)
			.withWanderArea(wanderArea)
			.placeMany(1)
			.applyTo(map, room);
		PlacementRequest.placeCreature("infused_darkling")
			.withAreaRestriction(spawnArea)
			.withWanderArea(wanderArea)
			.placeMany(3)
			.applyTo(map, room);
		PlacementRequest.placeCreature("infused_clatcher")
			.withAreaRestriction(spawnArea)
			.withWanderArea(wanderArea)
			.placeMany(4)
			.applyTo(map, room);
		
		// Runs after every creature request, so the buffer is computed over the complete
		// room.monsters list.
		map.reserveAdjacentBuffer(room.monsters);
		
		MapArea boneArea = room.getCenterMapPosition().createArea(9, 9);
		
		// Up to eight large bone piles in a 9x9 square around the centre; the loop stops at the
		// first tile the service cannot supply.
		for (int x=0;x<8;x++) {
			MapPosition position = tileSelectionService.selectSpawnTile(map, boneArea);
			if (position == null) break;
			
			PlaceableFeature placeable = new PlaceableFeature(bones);
			PlacedItem placedItem = new PlacedItem(placeable, position.x, position.y);
			room.features.add(placedItem);
		}
		
		MapArea bloodArea = room.getCenterMapPosition().createArea(12, 12);
		for (int x=0;x<30;x++) {
			MapPosition position = tileSelectionService.selectSpawnTile(map, bloodArea);
			if (position == null) break;
			// Each splash takes its level from Utils.randInt(1, 5), which floorBloodService turns
			// into a blood feature. Up to 30 splashes are tried in a 12x12 square, stopping at the
			// first null tile.
			int bloodLevel = Utils.randInt(1, 5);
			Feature bloodFeature = floorBloodService.getBloodFeature(bloodLevel);
			PlaceableFeature placeable = new PlaceableFeature(bloodFeature);
			PlacedItem placedItem = new PlacedItem(placeable, position.x, position.y);
			room.features.add(placedItem);
		}
	}
}
