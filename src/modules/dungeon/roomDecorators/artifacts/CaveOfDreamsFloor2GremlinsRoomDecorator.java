/*
 * Decorates a mid-sized cave room with one central campfire, sometimes a second one, and a handful
 * of gremlins. Campfires are reserved first, then gremlins pick spawn tiles anywhere in the room
 * and may wander the whole room. checkRequirements names the two gremlin ids that addGremlins
 * fetches from the monster bank.
 */
package modules.dungeon.roomDecorators.artifacts;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.List;

public class CaveOfDreamsFloor2GremlinsRoomDecorator extends RoomDecorator implements IHasRequirements {
	private static final long serialVersionUID = -1743639492430859640L;

	public CaveOfDreamsFloor2GremlinsRoomDecorator() {
		super("cave_of_dreams_floor2_gremlins");
		this.caveEdges = true;
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(14, 18);
		int height = Utils.randInt(14, 18);

		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		placeCampFire(map, room);
		addGremlins(map, room);
	}

	/**
	 * Always places exactly total gremlins. The first loop gives each type, in list order, an 80%
	 * chance to appear once without exceeding total, and the second loop fills the remainder with
	 * random types. Example: total 3, javiti rolls in and hierophant rolls out, so spawned is 1
	 * and two more random types follow.
	 */
	private void addGremlins(MapGenContext map, MapRoom room) {
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		var gremlinTypes = new ArrayList<Monster>(List.of(MonsterBank.instance.get("gremlin_javiti"), MonsterBank.instance.get("gremlin_hierophant")));

		int total = Utils.randInt(2, 4);
		int spawned = 0;
		MapArea roomArea = room.mapArea();
		// Wander area is the full room, so spawned gremlins are not confined near their spawn
		// tile.
		MapArea wanderArea = roomArea;
		for (var gremlinType : gremlinTypes) {
			if (spawned >= total) {
				break;
			}

			if (!Utils.roll(0.8)) {
				continue;
			}

			MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, 4);
			room.monsters.add(new PlacedMonster(gremlinType, room, wanderArea, position, true));
			spawned++;
		}

		for (int i = spawned; i < total; i++) {
			var gremlinType = Utils.randomItem(gremlinTypes);
			MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, 4);
			room.monsters.add(new PlacedMonster(gremlinType, room, wanderArea, position, true));
		}
	}

	private void placeCampFire(MapGenContext map, MapRoom room) {
		MapPosition center = room.getCenterMapPosition();
		// Room position is truncated to ints so the centre can be converted to room-relative
		// coordinates below.
		int roomX = (int) room.position.x;
		int roomY = (int) room.position.y;

		// atLocation takes room-relative coordinates: a centre of (25, 30) in a room at (20, 22)
		// becomes (5, 8).
		PlacementRequest.placeFeature("campfire")
			.atLocation(center.x - roomX, center.y - roomY)
			.applyTo(map.tileReservation, room);

		if (Utils.roll(0.5)) {
			// The optional second campfire has no fixed location, so placement chooses its spot,
			// keeping 2 tiles of padding.
			PlacementRequest.placeFeature("campfire")
			.withPadding(2)
			.applyTo(map.tileReservation, room);
		}
	}

	@Override
	public void checkRequirements() {
		MonsterBank.instance.checkRequirement("gremlin_javiti");
		MonsterBank.instance.checkRequirement("gremlin_hierophant");
	}
}
