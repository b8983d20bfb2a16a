/*
 * Builds a cave-only floor from an optional square center room, one room per decorator reference
 * (from the instructions, quest requests and the room selection drop) and a random number of plain
 * extra rooms. All of these are dropped into a 15x15 center area and spread apart, and optional
 * stairs rooms are placed on opposite edges of their bounding box. The map is then resized around
 * the rooms, filled with wall, and has its rooms cleared, caves carved and tunnels dug. The center
 * room's padding is applied and removed by paired shrinkMe calls, so those calls must stay
 * balanced.
 */
package dot.mapgen3.floorlayout;

import dot.data.dungeonRoomPlacements.CaveRoomsAlgorithmInstructions;
import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.caves.CaveService;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.cave.CaveStairsDown_Room;
import modules.dungeon.roomDecorators.cave.CaveStairsUp_Room;

public class CaveRoomsAlgorithm {

	private final CaveRoomsAlgorithmInstructions instructions;

	public CaveRoomsAlgorithm(CaveRoomsAlgorithmInstructions instructions) {
		this.instructions = instructions;
	}

	/**
	 * Generate the layout for maps that are just caves.
	 */
	public void generate(MapGenContext map, MapArea area) {
		ArrayList<MapRoom> rooms = new ArrayList<>();

		ArrayList<MapRoom> caveRooms = new ArrayList<>();

		// A center room is only made when it is enabled and has a positive size.
		if (instructions.addCenterRoom && instructions.centerRoomSize > 0) {
			// Add a single center room.
			MapRoom caveRoom = new MapRoom();
			caveRoom.size = new MapSize(instructions.centerRoomSize, instructions.centerRoomSize);
			// The buffer keeps neighbours three tiles beyond the padding that is carved around
			// this room later.
			caveRoom.spreadBuffer = instructions.centerRoomPadding + 3;
			rooms.add(caveRoom);
			caveRooms.add(caveRoom);
		}

		ArrayList<RoomDecoratorReference> generateRooms = new ArrayList<>();

		generateRooms.addAll(instructions.rooms);

		if (map.requestedQuestRooms.size() > 0) {
			generateRooms.addAll(RoomDecoratorReference.convert(map.requestedQuestRooms));
		}

		RoomSelection roomSelection = instructions.roomSelection;
		if (roomSelection != null) {
			ArrayList<RoomDecoratorReference> roomSelectionRooms = roomSelection.generateDrop();
			generateRooms.addAll(roomSelectionRooms);
		}

		for (RoomDecoratorReference roomDecoratorRef : generateRooms) {
			MapRoom mapRoom = createRoom();

			RoomDecorator decorator = roomDecoratorRef.roomDecorator;

			// rooms may have special decorators.
			mapRoom.setDecorator(decorator);

			MapSize preferredSize = decorator.getPreferredSize();
			if (preferredSize != null) {
				mapRoom.size = preferredSize;
			}

			if (decorator.caveEdges) {
				// Cave-edge rooms get a wider buffer than the 5 to 9 from createRoom, leaving
				// space for the cave grown 4 to 7 tiles around them below.
				mapRoom.spreadBuffer = Utils.randInt(7, 12);
			}

			rooms.add(mapRoom);

		}

		ArrayList<MapRoom> extraRooms = new ArrayList<>();

		// Generate some extra rooms.
		int extraRoomsAmount = Utils.randInt(instructions.minimumCaveRooms, instructions.maximumCaveRooms);
		for (int x = 0; x < extraRoomsAmount; x++) {
			MapRoom mapRoom = createRoom();

			// Extra rooms have no decorator, and the 9 to 14 buffer leaves space for the 4 to 7
			// tile cave grown around each of them later.
			mapRoom.spreadBuffer = Utils.randInt(9, 14);

			rooms.add(mapRoom);
			extraRooms.add(mapRoom);
		}

		// Get a small area to drop the rooms.
		MapArea roomDropperArea = area.getCenterArea(15, 15);

		MapUtil.placeAndSpreadRooms(roomDropperArea, rooms);

		// If we have specific floor types to navigate. Place a stairs up and a
		// stairs down.
		if (instructions.addStairs) {
			// Stairs rooms are appended to the same list, so they are resized, connected,
			// tunnelled and registered like the others.
			addStairs(map, rooms);
		}

		for (MapRoom caveRoom : caveRooms) {
			// shrinkMe with the negated padding is undone by the positive call below, so resizeMap
			// sizes the map for the padded center room.
			caveRoom.shrinkMe(-instructions.centerRoomPadding);
		}

		MapUtil.resizeMap(map, rooms, 15);

		// Determine the connections between rooms.
		RoomConnectionFinderUtil.determineGabrielGraphSimple(rooms);

		// The whole resized area becomes wall first, so that only the cleared rooms and carved
		// caves end up open.
		MapGenUtil.markAsWall(map, map.getArea());

		for (MapRoom caveRoom : caveRooms) {
			// Back to the unpadded size so that clearRooms opens only the center room's core.
			caveRoom.shrinkMe(instructions.centerRoomPadding);
		}

		MapGenUtil.clearRooms(map, rooms);

		CaveService caveService = new CaveService(map.defaultWall, map.defaultFloor);

		for (MapRoom caveRoom : caveRooms) {
			// Padded again here so the cave is carved over the room plus its padding.
			caveRoom.shrinkMe(-instructions.centerRoomPadding);
			caveService.makeCave(map, caveRoom.mapArea());
		}

		for (MapRoom room : rooms) {

			// Don't modify rooms that don't request cave edges.
			if (room.getDecorator() == null || !room.getDecorator().caveEdges) {
				continue;
			}

			int growAmount = Utils.randInt(4, 7);
			MapArea extraRoomCaveArea = room.mapArea().expand(growAmount);
			caveService.makeCave(map, extraRoomCaveArea);
		}

		for (MapRoom extraRoom : extraRooms) {
			int growAmount = Utils.randInt(4, 7);
			MapArea extraRoomCaveArea = extraRoom.mapArea().expand(growAmount);
			caveService.makeCave(map, extraRoomCaveArea);
		}

		for (MapRoom caveRoom : caveRooms) {
			// The padding is removed before tunnelling, so tunnels and map.rooms see the center
			// room at its own size.
			caveRoom.shrinkMe(instructions.centerRoomPadding);
		}

		caveService.connectRoomsWithTunnel(map, rooms);

		// removePockets is seeded at the center of the list's first room, which is the center room
		// when one was added; an empty list makes get(0) throw.
		MapRoom firstRoom = rooms.get(0);
		Vector2D centerPoint = firstRoom.getCenter();
		MapUtil.removePockets(map, (int) centerPoint.x, (int) centerPoint.y);
		map.rooms.addAll(rooms);
	}

	private void addStairs(MapGenContext map, ArrayList<MapRoom> rooms) {
		// Nothing is added when the map needs neither stairs.
		if (!map.requiresUpstairs && !map.requiresDownStairs) {
			return;
		}

		MapArea boundingAreaStairs = MapUtil.getBoundingBox(rooms);

		// If our level's rooms are too wide, inset our area.
		if (boundingAreaStairs.size.width > 30) {
			// For bounding boxes wider than 30, for example 50, shrink(10) pulls the stairs edges
			// inward.
			boundingAreaStairs = boundingAreaStairs.shrink(10);
		}

		// Both stairs rooms are always created and positioned by the placement step, even when
		// only one of them is added to the list.
		MapRoom room1 = createRoom();
		room1.setDecorator(new CaveStairsUp_Room());
		room1.priority = 5;

		if (map.requiresUpstairs) {
			rooms.add(room1);
		}

		MapRoom room2 = createRoom();
		room2.setDecorator(new CaveStairsDown_Room());
		room2.priority = 5;

		if (map.requiresDownStairs) {
			rooms.add(room2);
		}

		MapArea placeBoundingAreaStairs = boundingAreaStairs;

		MapUtil.placeAndSpread(() -> {

			Direction side1 = Direction.GetRandomFourDirection(Utils.rand);
			MapPosition roomPosition1 = placeBoundingAreaStairs.randomEdgeTile(side1);

			// Center the room on the position.
			MapPosition room1Center = room1.getCenterMapPosition();
			roomPosition1 = roomPosition1.shift(-room1Center.x, -room1Center.y);
			room1.position.x = roomPosition1.x;
			room1.position.y = roomPosition1.y;

			// The down room uses the edge opposite the up room, so the two stairs land on opposite
			// sides of the box.
			Direction side2 = side1.opposite();
			MapPosition roomPosition2 = placeBoundingAreaStairs.randomEdgeTile(side2);

			// Center the room on the position.
			MapPosition room2Center = room2.getCenterMapPosition();
			roomPosition2 = roomPosition2.shift(-room2Center.x, -room2Center.y);
			room2.position.x = roomPosition2.x;
			room2.position.y = roomPosition2.y;
		}, () -> {
			// The second step spreads the full list, including whichever stairs rooms were added.
			MapUtil.spreadRooms(rooms);
		});
	}

	private MapRoom createRoom() {
		int roomWidth = Utils.randInt(8, 14);
		int roomHeight = Utils.randInt(6, 8);

		// Height cleanup.
		if (roomHeight > roomWidth + 1) {
			roomHeight = roomWidth + 1;
		}

		MapRoom mapRoom = new MapRoom(0, 0, roomWidth, roomHeight);

		mapRoom.spreadBuffer = Utils.randInt(5, 9);

		return mapRoom;
	}
}
