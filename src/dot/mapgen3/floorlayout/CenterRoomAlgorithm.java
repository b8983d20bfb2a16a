/*
 * Lays out a dungeon floor around a decorated center room, using decorator references from the
 * instructions and an optional room selection. A stairs-up or stairs-down room is appended only
 * when the map requires it and neither the references nor the center room already have that main
 * stairs. getRooms makes one room per reference, drops them in a 20x20 center area with the center
 * room pinned and the stairs rooms pushed apart, and then spreads them. The rooms are shuffled,
 * filtered and pulled together, and after walling the area they are connected by hallways and
 * doors, carved out and registered on the map.
 */
package dot.mapgen3.floorlayout;

import dot.data.dungeonRoomPlacements.CenterRoomAlgorithmInstructions;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class CenterRoomAlgorithm {

	private final CenterRoomAlgorithmInstructions instructions;

	public CenterRoomAlgorithm(CenterRoomAlgorithmInstructions instructions) {
		this.instructions = instructions;
	}

	public void generate(MapGenContext map, MapArea area) {

		ArrayList<RoomDecoratorReference> decorators = new ArrayList<>();

		ArrayList<RoomDecoratorReference> decoratorRefs = RoomDecoratorReference.convert(instructions.rooms);
		decorators.addAll(decoratorRefs);

		if (instructions.roomSelection != null) {
			decorators.addAll(instructions.roomSelection.generateDrop());
		}

		if (map.requiresUpstairs) {
			// Determine if we need to add stairs up.
			boolean hasStairs = decorators.stream().anyMatch(x -> x.roomDecorator.hasMainUpStairs);

			// If our center room doesn't have points of interest and
			// no room decorators have points of interest, add some stairs.
			if (!hasStairs && !instructions.centerRoom.hasMainUpStairs) {
				decorators.add(new RoomDecoratorReference(new StairsUp_Room()));
			}
		}

		if (map.requiresDownStairs) {
			// Determine if we need to add stairs down.
			boolean hasStairs = decorators.stream().anyMatch(x -> x.roomDecorator.hasMainDownStairs);

			// If our center room doesn't have points of interest and
			// no room decorators have points of interest, add some stairs.
			if (!hasStairs && !instructions.centerRoom.hasMainDownStairs) {
				decorators.add(new RoomDecoratorReference(new StairsDown_Room()));
			}
		}

		MapRoom centerRoom = new MapRoom();
		centerRoom.setDecorator(instructions.centerRoom);

		// Without a preferred size the center room is 8x8.
		if (instructions.centerRoom.hasPreferredSize()) {
			centerRoom.size = instructions.centerRoom.getPreferredSize();
		} else {
			centerRoom.size = new MapSize(8, 8);
		}

		// Center this room.
		centerRoom.position.x = Utils.half(area.size.width + centerRoom.size.width);
		centerRoom.position.y = Utils.half(area.size.height + centerRoom.size.height);

		ArrayList<MapRoom> rooms = getRooms(area, centerRoom, decorators);

		Utils.shuffle(rooms);

		rooms.removeIf(x -> x.getDecorator() == null);

		MapUtil.pullRooms(rooms, area);

		MapGenUtil.markAsWall(map, area);

		// connect works out the links between rooms; a second builder with the same argument then
		// builds them, and its doors, hallways and emptyDoors fields are read below.
		RoomConnectionFinderUtil.connect(rooms, new StandardRoomConnectorBuilder(4), 1.0);

		StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);

		connectionBuilder.connectRooms(rooms);

		ArrayList<MapPosition> doors = connectionBuilder.doors;
		ArrayList<MapRoom> hallways = connectionBuilder.hallways;

		// Only the regular doors are filtered; the empty doors are cleared and added unchanged.
		doors = MapUtil.selectGoodDoors(map, hallways, doors);

		// Clearing comes after markAsWall so that rooms, hallways and door tiles are opened in
		// solid wall.
		MapGenUtil.clearRooms(map, rooms);
		MapGenUtil.clearRooms(map, hallways);
		MapGenUtil.clearDoors(map, doors);
		MapGenUtil.clearDoors(map, connectionBuilder.emptyDoors);

		// Finally, add all rooms, hallways and doors to the map.
		map.rooms.addAll(rooms);
		map.hallways.addAll(hallways);
		map.addDoors(doors);
		map.addEmptyDoors(connectionBuilder.emptyDoors);
	}

	private MapRoom createRoom() {
		int roomWidth = Utils.randInt(7, 12);
		int roomHeight = Utils.randInt(6, 8);

		// Height cleanup.
		if (roomHeight > roomWidth + 1) {
			roomHeight = roomWidth + 1;
		}

		MapRoom mapRoom = new MapRoom(0, 0, roomWidth, roomHeight);

		return mapRoom;
	}

	private ArrayList<MapRoom> getRooms(MapArea area, MapRoom centerRoom, ArrayList<RoomDecoratorReference> decorators) {
		// Create each of the room decorator rooms.
		ArrayList<MapRoom> rooms = new ArrayList<MapRoom>();
		// The center room comes first, before any decorator rooms.
		rooms.add(centerRoom);

		for (RoomDecoratorReference decoratorReference : decorators) {
			MapRoom room = createRoom();
			RoomDecorator decorator = decoratorReference.roomDecorator;
			room.setDecorator(decorator);

			if (decorator instanceof StairsDown_Room) {
				// Stairs rooms get a priority of 10, while the center room and the other rooms
				// keep the default.
				room.priority = 10;
			} else if (decorator instanceof StairsUp_Room) {
				room.priority = 10;
			}

			if (decorator.hasPreferredSize()) {
				room.size = decorator.getPreferredSize();
			}

			rooms.add(room);
		}

		// Get a small area in the center to drop the rooms.
		MapArea roomDropperArea = area.getCenterArea(20, 20);
		// This area has the center room's own size, so its position is where the pinned center
		// room is placed.
		MapArea centerArea = area.getCenterArea(centerRoom.size.width, centerRoom.size.height);

		MapUtil.placeAndSpread(() -> {
			// Place rooms within the room dropper area.
			rooms.remove(centerRoom);
			MapUtil.placeRooms(roomDropperArea, rooms);
			rooms.add(centerRoom);

			centerRoom.position.x = centerArea.position.x;
			centerRoom.position.y = centerArea.position.y;

			// Each axis gets a shift of 5 to 10 with a random sign; for example, xShift -7.3 and
			// yShift 6.1 move the up room by (-7.3, 6.1) and the down room by (7.3, -6.1).
			double xShift = Utils.randDouble(5.0, 10.0);
			if (Utils.randBoolean()) {
				xShift *= -1.0;
			}

			double yShift = Utils.randDouble(5.0, 10.0);
			if (Utils.randBoolean()) {
				yShift *= -1.0;
			}

			// Because the center room is last in the list, it is picked here only when no other
			// room has main up stairs; the same holds for the down search.
			MapRoom upRoom = rooms.stream().filter(x -> x.getDecorator().hasMainUpStairs).findFirst().orElse(null);
			if (upRoom != null) {
				upRoom.position.addMe(xShift, yShift);
			}

			MapRoom downRoom = rooms.stream().filter(x -> x.getDecorator().hasMainDownStairs).findFirst()
					.orElse(null);
			if (downRoom != null) {
				downRoom.position.addMe(-xShift, -yShift);
			}
		}, () -> {
			MapUtil.spreadRooms(rooms);
		});

		return rooms;
	}
}
