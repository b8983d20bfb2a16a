/*
 * Turns the map's unplaced rooms into tree-walled buildings. It paints indoor floors, adds doors,
 * lays paths with fixed settings, removes features overlapping the rooms, builds walls, opens the
 * door tiles and finally runs room decoration. Doors are added before paths and walls, and
 * clearDoors opens them again afterwards, leaving walkable gaps in the tree walls and an empty
 * door list.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class KeepersVillageRoomPlacementMapEvent extends MapgenEvent {
	private static final long serialVersionUID = -3348965554777860563L;

	public KeepersVillageRoomPlacementMapEvent() {
		super("keepers_village_room_placement");
	}

	@Override
	public MapgenEvent create(Params params) {
		KeepersVillageRoomPlacementMapEvent mapgenEvent = new KeepersVillageRoomPlacementMapEvent();
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		ArrayList<MapRoom> rooms = map.unplacedRooms;

		setRoomFloors(map, rooms);
		setRoomDoors(map, rooms);
		addPaths(service, map, rooms);

		// Overlapping features are dropped after the paths are laid and before the walls go in.
		map.removeOverlappingFeatures(rooms, 2, true);
		
		WallTexture wallTexture = WallTextureBank.instance.get("tree");
		FloorTexture floorTexture = FloorTextureBank.instance.get("tree");
		MapUtil.addRoomWalls(map, rooms, wallTexture.id, floorTexture.id);
		// This must run after addRoomWalls so the door tiles are opened in the finished walls.
		clearDoors(map, rooms);
		
		// The decoration event is constructed directly rather than through create, so no
		// parameters are passed to it.
		DecorateRoomsMapEvent decorateRooms = new DecorateRoomsMapEvent();
		decorateRooms.execute(service, map);
	}

	/**
	 * For each door, unblocks the tile, sets its wall style to 0, lets vision through and drops
	 * its reservation, then empties map.doors so that later events see no doors.
	 */
	private void clearDoors(MapGenContext map, ArrayList<MapRoom> rooms) {
		for (PlacedDoor door : map.doors) {

			MapPosition doorPosition = door.position;


			map.isBlocked[doorPosition.x][doorPosition.y] = false;
			map.wallStyle[doorPosition.x][doorPosition.y] = 0;
			map.blocksVision[doorPosition.x][doorPosition.y] = false;
			map.tileReservation[doorPosition.x][doorPosition.y] = ReserveTileType.None;

		}
		map.doors.clear();
	}

	private void addPaths(GameContextService service, MapGenContext map, ArrayList<MapRoom> rooms) {
		// The path event is built through its own create, so the fixed settings below go through
		// normal parameter parsing.
		PlaceTownPathsMapEvent placePaths = new PlaceTownPathsMapEvent();

		Params params = new Params();

		params.add("pathThicknessEast", 0);
		params.add("pathThicknessWest", 0);
		params.add("pathThicknessNorth", 0);
		params.add("pathThicknessSouth", 0);
		params.add("allowDiagonals", "false");
		params.add("oneWayPaths", "true");
		params.add("pathToOutsideRooms", "true");

		placePaths.create(params).execute(service, map);
	}

	private void setRoomDoors(MapGenContext map, ArrayList<MapRoom> rooms) {
		// Doors are created from the room list, and the rooms are registered in map.rooms at this
		// step.
		ArrayList<MapPosition> doors =  MapUtil.createRoomsDoors(rooms);
		map.addDoors(doors);
		map.rooms.addAll(rooms);
	}

	private void setRoomFloors(MapGenContext map, ArrayList<MapRoom> rooms) {

		WallTexture wallTexture = WallTextureBank.instance.get("tree");
		FloorTexture floorTexture = FloorTextureBank.instance.get("tree");

		FloorTexture floorTextureGrass = FloorTextureBank.instance.get("grass");
		byte floorTextureWaterId = FloorTextureBank.instance.get("lake").id;

		for (MapRoom room : rooms) {
			// Outside rooms keep their floor. For the others, the loops cover x from x1 up to but
			// not including x2, so x1=4 and x2=8 paint columns 4 to 7; y works the same way.
			if (room.isOutside) continue;
			for (int x = (int)room.x1(); x < room.x2(); x++) {
				for (int y = (int)room.y1(); y < room.y2(); y++) {
					map.floorStyle[x][y] = floorTexture.id;
					map.wallStyle[x][y] = wallTexture.id;
					// Each painted tile gets the tree floor and wall style and is marked as
					// indoors.
					map.isIndoors[x][y] = true;
				}
			}
		}
	}
}
