/*
 * Builds the room list for a village layout and hands it on unplaced. The rooms are one outdoor
 * room with a tree decorator, one to three outdoor clothes areas, and one indoor room for each
 * requested NPC slot that has a decorator. _execute fixes the tree room at the map center and
 * drops the other rooms into a 15 by 15 area around it. MapUtil.placeAndSpread then spreads those
 * rooms away from the center room. The map is then resized around all rooms and they are queued in
 * map.unplacedRooms for later events. Each NPC slot that gets a room is removed from
 * map.requestedNpcs, so those slots are used up here.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;
import dot.services.npcslot.NpcSlot;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.keepers.KeepersCenterTreeDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersOutsideClothesDecorator;

public class KeepersVillageRoomSelectionMapEvent extends MapgenEvent {
	
	private static final long serialVersionUID = -626214283821655923L;

	public KeepersVillageRoomSelectionMapEvent() {
		super("keepers_village_room_selection");
	}

	@Override
	public MapgenEvent create(Params params) {
		KeepersVillageRoomSelectionMapEvent mapgenEvent = new KeepersVillageRoomSelectionMapEvent();
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		// The center room is built first because its size is needed to center it below.
		MapRoom centeredRoom = getSacredTreeRoom();
		ArrayList<MapRoom> nonCenteredRooms = new ArrayList<MapRoom>();
		
		ArrayList<MapRoom> clothesRooms = getClothesHangingRooms();
		nonCenteredRooms.addAll(clothesRooms);
		
		// The live requested list is passed in, and every slot that gets a room is removed from it
		// inside getExtraNpcRooms.
		ArrayList<MapRoom> extraNpcRooms = getExtraNpcRooms(map.requestedNpcs, map);
		nonCenteredRooms.addAll(extraNpcRooms);
		
		MapArea area = map.getArea();
		// Both axes take half of the map extent minus the room extent.
		centeredRoom.position.x = Utils.half(area.size.width - centeredRoom.size.width);
		centeredRoom.position.y = Utils.half(area.size.height - centeredRoom.size.height);
		// The other rooms start inside this central 15 by 15 area and are pushed outward by the
		// spread callback.
		MapArea roomDropperArea = area.getCenterArea(15, 15);
		
		// The placement callback shuffles first, so the room order differs each time it runs. The
		// spread callback pushes the placed rooms away from the fixed center room.
		MapUtil.placeAndSpread(() -> {
			Utils.shuffle(nonCenteredRooms);
			MapUtil.placeRooms(roomDropperArea, nonCenteredRooms);
		}, 
		() -> {
			MapUtil.spreadRooms(nonCenteredRooms, centeredRoom);						
		});
		
		// The center room goes first, ahead of the spread rooms, in the list used for resizing and
		// queuing.
		ArrayList<MapRoom> allRooms = new ArrayList<MapRoom>();
		allRooms.add(centeredRoom);
		allRooms.addAll(nonCenteredRooms);
		MapUtil.resizeMap(map, allRooms, 18);
		// The rooms are not placed on the map here; later events take them from unplacedRooms.
		map.unplacedRooms.addAll(allRooms);
	}
	
	private MapRoom getSacredTreeRoom() {
		KeepersCenterTreeDecorator decorator = new KeepersCenterTreeDecorator();
		MapRoom room = MapUtil.createRoom(decorator, 5, 10);
		room.isOutside = true;
		return room;		
	}

	private ArrayList<MapRoom> getClothesHangingRooms() {
		ArrayList<MapRoom> rooms = new ArrayList<MapRoom>();
		
		KeepersOutsideClothesDecorator clothesAreaDecorator = new KeepersOutsideClothesDecorator();
		
		// All clothes areas share one decorator instance.
		int clothesAreas = Utils.randInt(1, 3);
		for(int x = 0; x < clothesAreas; x++) {
			MapRoom mapRoom = new MapRoom();
			// Width comes from randInt(8, 12) and height from randInt(4, 6), with a fixed spread
			// buffer of 5.
			mapRoom.size = new MapSize(Utils.randInt(8, 12), Utils.randInt(4, 6));
			mapRoom.spreadBuffer = 5;
			mapRoom.isOutside = true;
			mapRoom.setDecorator(clothesAreaDecorator);
			rooms.add(mapRoom);
		}
		
		return rooms;
	}
	
	/**
	 * For each placed door tile, clears the blocked flag, wall style, vision blocking and tile
	 * reservation, then empties the door list.
	 */
	private void clearDoors(MapGenContext map, ArrayList<MapRoom> rooms) {
		for(PlacedDoor door : map.doors) {
			MapPosition doorPosition = door.position;

			map.isBlocked[doorPosition.x][doorPosition.y] = false;
			map.wallStyle[doorPosition.x][doorPosition.y] = 0;
			map.blocksVision[doorPosition.x][doorPosition.y] = false;
			map.tileReservation[doorPosition.x][doorPosition.y] = ReserveTileType.None;
		}
		map.doors.clear();
	}
	
	/**
	 * Runs PlaceTownPathsMapEvent with zero path thickness on all four sides, diagonals off and
	 * one-way paths on.
	 */
	private void addPaths(GameContextService service, MapGenContext map, ArrayList<MapRoom> rooms) {
		PlaceTownPathsMapEvent placePaths = new PlaceTownPathsMapEvent();
		Params params = new Params();
		params.add("pathThicknessEast", 0);
		params.add("pathThicknessWest", 0);
		params.add("pathThicknessNorth", 0);
		params.add("pathThicknessSouth", 0);
		params.add("allowDiagonals", "false");
		params.add("oneWayPaths", "true");
		placePaths.create(params).execute(service, map);		
	}
	
	/**
	 * Creates door positions for the given rooms, registers them on the map and adds the rooms to
	 * map.rooms.
	 */
	private void setRoomDoors(MapGenContext map, ArrayList<MapRoom> rooms) {
		ArrayList<MapPosition> doors = MapUtil.createRoomsDoors(rooms);
		map.addDoors(doors);
		map.rooms.addAll(rooms);
	}
	
	/**
	 * Only rooms with isOutside false get the tree floor and wall style and the indoor flag, over
	 * x1 to x2 and y1 to y2 with the upper bounds excluded.
	 */
	private void setRoomFloors(MapGenContext map, ArrayList<MapRoom> rooms) {
		WallTexture wallTexture = WallTextureBank.instance.get("tree");
		FloorTexture floorTexture = FloorTextureBank.instance.get("tree");
		FloorTexture floorTextureGrass = FloorTextureBank.instance.get("grass");
		byte floorTextureWaterId = FloorTextureBank.instance.get("lake").id;
		for(MapRoom room: rooms) {
			if(room.isOutside == false) {
				for(int tileX = (int)room.x1(); tileX < room.x2(); tileX++) {
					for(int tileY = (int)room.y1(); tileY < room.y2(); tileY++) {
						map.floorStyle[tileX][tileY] = floorTexture.id;
						map.wallStyle[tileX][tileY] = wallTexture.id;
						map.isIndoors[tileX][tileY] = true;
					}
				}
			}
		}
	}


	private ArrayList<MapRoom> getExtraNpcRooms(ArrayList<NpcSlot> requestedNpcs, MapGenContext map) {
		ArrayList<MapRoom> rooms = new ArrayList<MapRoom>();
		
		// Iterates over a copy because the loop removes slots from requestedNpcs, and removing
		// from the list being iterated would throw ConcurrentModificationException.
		ArrayList<NpcSlot> clonedList = new ArrayList<NpcSlot>(requestedNpcs);
		for(NpcSlot requestedNpc: clonedList) {
			RoomDecorator decorator = MapUtil.getDecorator(requestedNpc, map);
			// A slot with no decorator stays in the requested list, where other events can still
			// handle it.
			if(decorator == null) continue;
			requestedNpcs.remove(requestedNpc);
			
			MapRoom mapRoom = new MapRoom();
			// Each NPC room gets its own spread buffer from randInt(5, 9).
			mapRoom.spreadBuffer = Utils.randInt(5, 9);
			mapRoom.size = getStandardSizeRoom(decorator);
			mapRoom.isOutside = false;
			mapRoom.setDecorator(decorator);
			rooms.add(mapRoom);			
		}


		return rooms;
	}
	

	
	/**
	 * Uses the decorator's preferred size when it has one. Otherwise it picks a random width and
	 * height and caps the height at the width plus one.
	 */
	private MapSize getStandardSizeRoom(RoomDecorator decorator) {
		MapSize size = decorator.getPreferredSize();
		if(size != null) return size;
		int roomWidth = Utils.randInt(7, 11);
		int roomHeight = Utils.randInt(6, 8);
		if(roomHeight > roomWidth + 1) roomHeight = roomWidth + 1; 
		return new MapSize(roomWidth, roomHeight);
	}
}
