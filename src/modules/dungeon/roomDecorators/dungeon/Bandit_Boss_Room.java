/*
 * Builds the bandit boss arena. After the walkway is determined, six 3x3 wall columns are raised,
 * then every tile at least 6 from each room edge whose reservation is None is collected. Ten of
 * those tiles receive the chief and nine minions. The scan runs after the columns are added and
 * reads map.tileReservation. Only the chief is given boss defeat death events.
 */
package modules.dungeon.roomDecorators.dungeon;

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

public class Bandit_Boss_Room extends RoomDecorator
{
	private static final long serialVersionUID = -4948567335726139592L;

	@Override
	public MapSize getPreferredSize()
	{
		return new MapSize(23, 17);
	}

	public Bandit_Boss_Room()
	{
		super("Bandit_Boss");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());
		
		//--------------------------------------------------
		//	wall columns
		//--------------------------------------------------
		addWalls2(map, room);
		
		ArrayList<MapPosition> viableSpots = new ArrayList<>();
		int roomX = (int)room.x1();
		int roomY = (int)room.y1();
		// Offsets are room-relative, while the reservation lookup adds room.x1 and room.y1 to get
		// map coordinates. For a 23x17 room, x runs 6..16 and y runs 6..10, giving 55 candidates
		// before filtering.
		for(int x=6; x<room.size.width-6; x++)
		{
			for(int y=6; y<room.size.height-6; y++)
			{
				int mapX = roomX + x;
				int mapY = roomY + y;
				if(map.tileReservation[mapX][mapY] == ReserveTileType.None)
				{
					viableSpots.add(new MapPosition(x, y));
				}
			}
		}
		//--------------------------------------------------
		//	spawn the boss
		//--------------------------------------------------
		ArrayList<MapPosition> randomSpots = Utils.randomItems(viableSpots, 10);
		// randomItems is asked for 10 spots and indices 0..9 are read, so the scan must find at
		// least ten free tiles. Index 0 goes to the chief.
		PlacedMonster chief = new PlacedMonster(MonsterBank.instance.get("bandit_chief"), room, randomSpots.get(0));	
		EntityCreationService entityCreationService = GameContextService.serviceLocator.entityCreationService;
		entityCreationService.addBossDefeatDeathEvents(chief);
		room.monsters.add(chief);
		
		//--------------------------------------------------
		//	spawn minions
		//--------------------------------------------------
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_oaf"), room, randomSpots.get(1))); 
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_highwayman"), room, randomSpots.get(2)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_deadeye"), room, randomSpots.get(3)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_deadeye"), room, randomSpots.get(4)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_poacher"), room, randomSpots.get(5)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_poacher"), room, randomSpots.get(6)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_thug"), room, randomSpots.get(7)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_lowlife"), room, randomSpots.get(8)));
		room.monsters.add(new PlacedMonster(MonsterBank.instance.get("bandit_lowlife"), room, randomSpots.get(9)));
	}
	
	/**
	 * Column top-left corners sit at x 4, width-13 and width-7, and at y 3 and height-6. In a
	 * 23x17 room that means x 4, 10 and 16 and y 3 and 11, so the columns cover rows 3..5 and
	 * 11..13 and stay outside the 6..10 band the spawn scan uses; the 54 tiles go to tryAddWalls
	 * in one call.
	 */
	private void addWalls2(MapGenContext map, MapRoom mapRoom)
	{
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();

		wallTiles.addAll(addColumn(4, 3));
		wallTiles.addAll(addColumn(mapRoom.size.width - 13, 3));
		wallTiles.addAll(addColumn(mapRoom.size.width - 7, 3));
		wallTiles.addAll(addColumn(4, mapRoom.size.height - 6));
		wallTiles.addAll(addColumn(mapRoom.size.width - 13, mapRoom.size.height - 6));
		wallTiles.addAll(addColumn(mapRoom.size.width - 7, mapRoom.size.height - 6));
		
		tryAddWalls(map, mapRoom, wallTiles);
	}
	
	/**
	 * Returns the nine positions of a 3x3 block whose top-left corner is (x, y), in room-relative
	 * coordinates.
	 */
	private ArrayList<MapPosition> addColumn(int x, int y)
	{
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
		for(int xt=x; xt < (x+3); xt++)
			for(int yt=y; yt < (y+3); yt++)
				wallTiles.add(new MapPosition(xt, yt));
			
		return wallTiles;		
		
	}
}
