/*
 * Adds a temple entry room near the map centre and links it to the existing layout through a
 * hallway whose door opens from one side only. _execute places and spreads the new room against
 * all rooms and hallways. It connects the room to the nearest room or, failing that, the nearest
 * hallway. It clears the tiles of the room, the new hallways and their doors, and registers them
 * on the map. The door closest to the room's centre becomes a one-way locked door. If a
 * landing-decorated room exists, the map's one-time start position moves to its centre.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.RoomDecoratorBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.temple.TempleLandingDecorator;

public class AddTempleEntryMapEvent extends MapgenEvent {
    private static final long serialVersionUID = -1426265976820921669L;

    private String roomDecorator;

    public AddTempleEntryMapEvent() {
        super("AddTempleEntry");
    }

    @Override
    public MapgenEvent create(Params params) {
        AddTempleEntryMapEvent mapgenEvent = new AddTempleEntryMapEvent();
        // The decorator key has no default and is looked up only in _execute.
        mapgenEvent.roomDecorator = params.getStr("decorator");
        return mapgenEvent;
    }

    @Override
    public void _execute(GameContextService service, MapGenContext context) {
        MapGenContext map = context;
        MapArea area = map.getArea();
        
        // place room like a normal room, then make a one-way door.
        ArrayList<MapRoom> compareRooms = new ArrayList<>();
        // The comparison list holds every existing room and hallway plus the new room; it is what
        // both spreadRoom and addHallway receive.
        compareRooms.addAll(map.rooms);
        compareRooms.addAll(map.hallways);

        RoomDecorator decorator = RoomDecoratorBank.instance.get(roomDecorator);
        
        MapRoom singleRoom = new MapRoom();
        singleRoom.setDecorator(decorator);
        singleRoom.size = decorator.getPreferredSizeOrDefault();
        singleRoom.spreadBuffer = 4;
        compareRooms.add(singleRoom);

        // The start point centres the room on the area: centre (50, 40) with size 10x8 gives (45,
        // 36). Each placement attempt then jitters that by a random -5 to 5 on each axis.
        int startX = area.getCenter().x - Utils.half(singleRoom.size.width);
        int startY = area.getCenter().y - Utils.half(singleRoom.size.height);

        Runnable placeRoom = () -> {
            singleRoom.position.x = startX + Utils.randInt(-5, 5);
            singleRoom.position.y = startY + Utils.randInt(-5, 5);
        };
        // placeRoom is the repositioning step handed to placeAndSpread alongside the spread step,
        // and every call picks a fresh jittered position.
        MapUtil.placeAndSpread(placeRoom, () -> MapUtil.spreadRoom(compareRooms, singleRoom));

        // now, prepare a door connecting to the nearest room
        MapRoom connectingRoom = MapUtil.getConnectingRoom(map.rooms, singleRoom);
        if (connectingRoom == null) {
            Logger.warning("Unable to add single door room, no connecting room could be found");
            return;
        }

        // The link is recorded on both rooms before the hallway is built.
        singleRoom.connectedRooms.add(connectingRoom);
        connectingRoom.connectedRooms.add(singleRoom);
        
        StandardRoomConnectorBuilder roomConnectionService2 = new StandardRoomConnectorBuilder(4);

        boolean success = roomConnectionService2.addHallway(compareRooms, singleRoom, connectingRoom);
        if (!success) {
            // if that didn't work, connect to the closest hallway instead
            connectingRoom = MapUtil.getConnectingRoom(map.hallways, singleRoom);
            success = roomConnectionService2.addHallway(compareRooms, singleRoom, connectingRoom);
        }

        if (!success) {
            Logger.warning("Unable to add single door room, no connecting room could be found");
            return;
        }

        // Nothing is cleared or added to the map's room and hallway lists until a connection
        // succeeds.
        MapGenUtil.clearRoom(map, singleRoom);
        MapGenUtil.clearRooms(map, roomConnectionService2.hallways);
        MapGenUtil.clearDoors(map, roomConnectionService2.doors);
        MapGenUtil.clearDoors(map, roomConnectionService2.emptyDoors);

        map.rooms.add(singleRoom);
        map.hallways.addAll(roomConnectionService2.hallways);

        MapPosition roomCenter = singleRoom.getCenterMapPosition();

        // find the best door to this new room - closest to it
        // (centered on this room)
        MapPosition newDoor = roomConnectionService2.doors
                .stream()
                .sorted((x, y) -> Integer.compare(x.lineDistanceTo(roomCenter), y.lineDistanceTo(roomCenter)))
                .findFirst().orElse(null);

        if (newDoor == null) {
            Logger.warning("Unable to find entry door");
        } else {
            singleRoom.doorPosition = newDoor;
            Direction doorOpenDirection = singleRoom.getDoorDirection();

            if (doorOpenDirection == null) {
                Logger.warning("Unable to determine door direction for one-way locked door");
            } else {
                // reverse the direction, because the door is locked from the other side
                doorOpenDirection = doorOpenDirection.opposite();
            }

            // When no direction could be found, the locked door is still added, with a null unlock
            // direction.
            PlacedDoor placedDoor = new PlacedDoor(newDoor.x, newDoor.y, true);
            placedDoor.unlockDirection = doorOpenDirection;

            // mark the door as placed - it can only be opened from one side
            map.doors.add(placedDoor);
        }

        // start in the landing room, if there is one
        MapRoom landingRoom = context.rooms.stream()
                .filter(x -> x.getDecorator() != null)
                .filter(x -> x.getDecorator() instanceof TempleLandingDecorator)
                .findFirst().orElse(null);

        if (landingRoom != null) {
            map.oneTimeStartPosition = landingRoom.getCenterMapPosition();
        }
    }
}
