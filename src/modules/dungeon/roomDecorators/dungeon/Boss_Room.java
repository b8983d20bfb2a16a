/*
 * Builds a boss room that prefers 28 by 20 tiles. After the walkway is set, it draws five
 * positions from an inner band of the room. It places two golems and three spire sentinels on
 * those positions in order. Last, it hands four 3x3 blocks near the corners to the inherited
 * tryAddWalls, so the walls are requested after the monsters are already placed.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Boss_Room extends RoomDecorator {
	private static final long serialVersionUID = 8970343069818088677L;

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(28, 20);
	}

	public Boss_Room() {
		super("Boss");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		ArrayList<MapPosition> viableSpots = new ArrayList<>();
		// The band keeps 6 columns and 4 rows clear at each edge. A 28 by 20 room gives x from 6
		// to 21 and y from 4 to 15, which is 192 spots. A room under 13 wide or under 9 high gives
		// no spots at all.
		for (int x = 6; x < room.size.width - 6; x++) {
			for (int y = 4; y < room.size.height - 4; y++) {
				viableSpots.add(new MapPosition(x, y));
			}
		}

		// Indexes 0 through 4 are read below, so the band must supply at least five spots.
		ArrayList<MapPosition> randomSpots = Utils.randomItems(viableSpots, 5);

		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("golem"), room, randomSpots.get(0)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("golem"), room, randomSpots.get(1)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("spire_sentinel"), room, randomSpots.get(2)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("spire_sentinel"), room, randomSpots.get(3)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("spire_sentinel"), room, randomSpots.get(4)));

		addWalls(map, room);
	}

	private void addWalls(MapGenContext map, MapRoom mapRoom) {
		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		wallTiles.addAll(addColumn(6, 4));
		// In a 28 by 20 room the blocks start at (6,4), (19,4), (6,13) and (19,13). The far blocks
		// end at x 21 and y 15, which lie on the edge of the monster band.
		wallTiles.addAll(addColumn(mapRoom.size.width - 9, 4));
		wallTiles.addAll(addColumn(6, mapRoom.size.height - 7));
		wallTiles.addAll(addColumn(mapRoom.size.width - 9, mapRoom.size.height - 7));

		tryAddWalls(map, mapRoom, wallTiles);
	}

	/**
	 * Returns the nine positions of a 3x3 square whose top-left corner is (x, y). For example,
	 * (6,4) yields x 6 to 8 by y 4 to 6.
	 */
	private ArrayList<MapPosition> addColumn(int x, int y) {
		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		for (int xt = x; xt < x + 3; xt++) {
			for (int yt = y; yt < y + 3; yt++) {
				wallTiles.add(new MapPosition(xt, yt));
			}
		}

		return wallTiles;
	}
}
