/*
 * Sets up the gremlin boss fight in a room of fixed 20 by 16 size. After a walkway is determined,
 * ten monsters go on random unreserved tiles of the inner area and four 3 by 3 wall blocks are
 * added. The chief is registered for boss defeat death events before it joins room.monsters.
 */
package modules.factions.gremlins.decorators;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class GremlinBossRoom extends RoomDecorator {
	private static final long serialVersionUID = -8812211306771078177L;

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(20, 16); // don't want this room to change size.
	}
	
	public GremlinBossRoom() {
		super("Gremlin_Boss");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator	= new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		// Candidates keep a 6 tile margin on every side in room coordinates, while
		// map.tileReservation is indexed by map coordinates. A 20 by 16 room gives x 6 to 13 and y
		// 6 to 9, which is 32 tiles.
		ArrayList<MapPosition> viableSpots = new ArrayList<>();
		
        int roomX = (int)room.x1();
        int roomY = (int)room.y1();
        for(int x=6;x<room.size.width-6;x++) {
            for (int y = 6; y < room.size.height - 6; y++) {
                int mapX = roomX + x;
                int mapY = roomY + y;
                if(map.tileReservation[mapX][mapY] == ReserveTileType.None) viableSpots.add(new MapPosition(x, y));
            }
        }

        // The reads at indexes 0 to 9 below need at least ten spots. Slot 0 is the chief, followed
        // by two shamans, four grunts and three flingers.
        ArrayList<MapPosition> randomSpots = Utils.randomItems(viableSpots, 10);
        
        PlacedMonster chief = new PlacedMonster(MonsterBank.instance.get("gremlin_chief"), room, randomSpots.get(0)); 
		EntityCreationService entityCreationService = GameContextService.serviceLocator.entityCreationService;
		entityCreationService.addBossDefeatDeathEvents(chief);
		room.monsters.add(chief);
        
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_shaman"), room, randomSpots.get(1)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_shaman"), room, randomSpots.get(2)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_grunt"), room, randomSpots.get(3)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_grunt"), room, randomSpots.get(4)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_grunt"), room, randomSpots.get(5)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_grunt"), room, randomSpots.get(6)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_flinger"), room, randomSpots.get(7)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_flinger"), room, randomSpots.get(8)));
        room.monsters.add(new PlacedMonster(MonsterBank.instance.get("gremlin_flinger"), room, randomSpots.get(9)));
		
		// add walls
        addWalls(map, room);
	}

	/**
	 * Block corners sit at x 5 or width-8 and y 3 or height-6. For 20 by 16 the blocks cover rows
	 * 3 to 5 and 10 to 12, which lie outside spawn rows 6 to 9, so adding walls after the monsters
	 * puts none of them inside a block.
	 */
	private void addWalls(MapGenContext map, MapRoom mapRoom) {
		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		wallTiles.addAll(addColumn(5,3));
		wallTiles.addAll(addColumn(mapRoom.size.width-8,3));
		wallTiles.addAll(addColumn(5,mapRoom.size.height-6));
		wallTiles.addAll(addColumn(mapRoom.size.width-8,mapRoom.size.height-6));
		tryAddWalls(map, mapRoom, wallTiles);
	}

	/**
	 * Returns the nine room-relative positions of the 3 by 3 block whose top-left is (x, y),
	 * listed column by column.
	 */
	private ArrayList<MapPosition> addColumn(int x, int y) {
		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		for(int xt = x; xt < x+3; xt++) {
			for(int yt = y; yt < y+3; yt++) {
				wallTiles.add(new MapPosition(xt,yt));
			}
		}
		return wallTiles;
	}


}
