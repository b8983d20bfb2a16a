/*
 * Spawns one monster type into a random set of rooms, using range strings for the monster count
 * and the room count. Rooms come from roomPriorityList, which drops rooms whose decorator forbids
 * enemies and puts rooms without an encounter first. Each room asks the tile selection service for
 * spawn tiles until its count is met or no tile is found. Rooms that received monsters are
 * flagged, so later runs rank them last.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.Comparator;

public class PlaceRoomMonstersMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -6852646800122605803L;
	
	
	private int minimum;
	private int maximum;
	
	private int minimumRooms;
	private int maximumRooms;
	
	private Monster monster;
	private boolean assignRoomsAsWanderArea;

	public PlaceRoomMonstersMapEvent() {
		super("PlaceRoomMonsters");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		PlaceRoomMonstersMapEvent copy = new PlaceRoomMonstersMapEvent();
		
		String amount = params.getStr("amount");
		copy.minimum = StringUtils.getMinimum(amount);
		copy.maximum = StringUtils.getMaximum(amount);
		
		String creatureParam = params.getStr("monster");
		copy.monster = MonsterBank.instance.get(creatureParam);
		
		String rooms = params.getStr("rooms");
		copy.minimumRooms = StringUtils.getMinimum(rooms);
		copy.maximumRooms = StringUtils.getMaximum(rooms);
		
		// Defaults to true, so each monster gets its room's area as wanderArea; when false it gets
		// null.
		copy.assignRoomsAsWanderArea = params.getBoolean("assignRoomsAsWanderArea", true);
		
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		TileSelectionService tileSelectionService = service.tileSelectionService;

		ArrayList<MapRoom> roomPriorityList = roomPriorityList(map);
		int roomCount = Utils.randInt(minimumRooms, maximumRooms);
		MapSize monsterSize = monster.size;
		
		int roomUsedCount = 0;
		for (MapRoom room : roomPriorityList) {
			if (roomUsedCount >= roomCount) break;
			
			MapArea wanderArea = null;
			if (assignRoomsAsWanderArea) {
				wanderArea = room.mapArea();
			}
			
			int monsterCount = Utils.randInt(minimum, maximum);
			// A room drawn with zero monsters still counts toward roomCount, so a range like 0-2
			// can use up rooms without placing anything.
			if (monsterCount <= 0) {
				roomUsedCount++;
				continue;
			}
			
			MapArea roomArea = room.mapArea();
			
			int monsterPlacedCount = 0;
			for (int x = 0; x < monsterCount; x++) {
				MapPosition location = tileSelectionService.selectSpawnTile(map, roomArea, monsterSize);
				// When no spawn tile is left in the room for this size, this room ends early;
				// monsters already placed remain.
				if (location == null) {
					break;
				}
				PlacedMonster placedMonster = new PlacedMonster(monster, room,  wanderArea, location, true);
				map.tryAdd(placedMonster);
				monsterPlacedCount++;
			}
			
			// A room where nothing fit does not count toward roomCount, so the loop moves on to
			// the next room in priority order.
			if (monsterPlacedCount > 0) {
				room.encounterPlaced = true;
				roomUsedCount++;
			}
		}
	}
	
	private ArrayList<MapRoom> roomPriorityList(MapGenContext mapGenContext) {
		ArrayList<MapRoom> rooms = mapGenContext.rooms.stream().filter(x -> x.getDecorator() == null || x.getDecorator().allowEnemySpawns).collect(Utils.toArrayList());
		Utils.shuffle(rooms);
		// List.sort is stable and false sorts before true, so rooms without an encounter come
		// first and keep their shuffled order.
		rooms.sort(Comparator.comparing(room -> room.encounterPlaced));
		return rooms;
	}
}
