/*
 * Furnishes a dry cave-forest room with trees and shrubs, then populates it with snakes and
 * possibly iguanas or spiders. Plants go in the room area shrunk by 2, and two extra shrubs may
 * sit one tile closer to the walls. Monsters get spawn tiles from the tile selection service and
 * are marked occupied on the map as each is placed. A final buffer reservation runs over the
 * room's monster list once all spawning is done.
 */
package modules.dungeon.roomDecorators.cave.forest;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class CaveForest_Room extends RoomDecorator {
	private static final long serialVersionUID = 155954435284311090L;

	public CaveForest_Room() {
		super("cave_forest");
		caveEdges = false;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// The tile selection service comes from the global service locator, not from the map
		// context.
		GameContextService service = GameContextService.serviceLocator;

		TileSelectionService tileSelectionService = service.tileSelectionService;

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		MapArea centerArea = room.mapArea().shrink(2);
		// A room too small to survive a shrink of 2 gets its walkway only: no plants and no
		// monsters.
		if (centerArea.size.width <= 0 || centerArea.size.height <= 0) {
			return;
		}

		// Each big tree keeps one free tile to its east and to its west.
		PlacementRequest2.placeFeature("bigtree_01")
			.withAreaRestriction(centerArea)
			.withEastPadding(1)
			.withWestPadding(1)
			.applyTo(map)
			.reserveSpace(map.tileReservation);

		PlacementRequest2.placeFeature("bigtree_02")
			.withEastPadding(1)
			.withWestPadding(1)
			.withAreaRestriction(centerArea)
			.applyTo(map)
			.reserveSpace(map.tileReservation);

		// Five shrubs with east padding are requested in the inner area.
		for (int x = 0; x < 5; ++x) {
			PlacementRequest2.placeFeature("squatshrub_01")
				.withEastPadding(1)
				.withAreaRestriction(centerArea)
				.applyTo(map)
				.reserveSpace(map.tileReservation);
		}

		// The last two shrubs use the shrink-by-1 area, so they can land in the ring between the
		// inner area and the walls.
		MapArea centerArea2 = room.mapArea().shrink(1);
		for (int x = 0; x < 2; ++x) {
			PlacementRequest2.placeFeature("squatshrub_01")
				.withEastPadding(1)
				.withAreaRestriction(centerArea2)
				.applyTo(map)
				.reserveSpace(map.tileReservation);
		}

		// Monsters get the whole room as their area, even though plants were confined to inner
		// areas.
		MapArea wanderArea = room.mapArea();

		// Snakes appear on a 0.92 roll. A null spawn tile skips that snake, so fewer than the
		// drawn count can appear.
		if (Utils.roll(0.92)) {
			int snakes = Utils.randInt(3, 6);
			Monster monster = MonsterBank.instance.get("dwelling_snake");

			for (int x = 0; x < snakes; ++x) {
				MapPosition spot = tileSelectionService.selectSpawnTile(map, room.mapArea(), 4);
				if (spot != null) {
					PlacedMonster placedMonster = new PlacedMonster(monster, room, wanderArea, spot, true);
					room.monsters.add(placedMonster);
					map.markOccupied(monster, spot);
				}
			}
		}

		// One draw picks at most one extra species. Below 0.2 gives iguanas; 0.2 up to 0.35 gives
		// spiders, a 0.15 band; anything higher adds nothing. E.g. 0.27 yields randInt(1, 2)
		// spiders.
		double roll = Utils.randDouble();
		if (roll < 0.2) {
			int iguanas = Utils.randInt(1, 2);
			Monster monster = MonsterBank.instance.get("lazy_iguana");

			for (int x = 0; x < iguanas; ++x) {
				MapPosition spot = tileSelectionService.selectSpawnTile(map, room.mapArea(), 4);
				if (spot != null) {
					PlacedMonster placedMonster = new PlacedMonster(monster, room, wanderArea, spot, true);
					room.monsters.add(placedMonster);
					map.markOccupied(monster, spot);
				}
			}
		} else if (roll < 0.35) {
			int spiders = Utils.randInt(1, 2);
			Monster monster = MonsterBank.instance.get("cave_spider");

			for (int x = 0; x < spiders; ++x) {
				MapPosition spot = tileSelectionService.selectSpawnTile(map, room.mapArea(), 4);
				if (spot != null) {
					PlacedMonster placedMonster = new PlacedMonster(monster, room, wanderArea, spot, true);
					room.monsters.add(placedMonster);
					map.markOccupied(monster, spot);
				}
			}
		}

		// Runs last so the buffer covers every monster added above, both the snakes and the second
		// species.
		map.reserveAdjacentBuffer(room.monsters);
	}
}
