/*
 * Adds one keyed room at a spot offset from the map centre. It then gives the room a door on its
 * left side, clears features overlapping it, and paints outer wall, floor style, wall style and
 * indoor state over the room plus a one-tile ring. create only reads the keys, with house and
 * outdoor as the style defaults. _execute returns with a warning if the room decorator is unknown.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.Logger;
import dot.data.RoomDecoratorBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/**
 * An event for adding one room with a key to a map.
 */
public class AddRoomMapEvent extends MapgenEvent {
    private static final long serialVersionUID = 1L;

    private String roomKey;
    private String floorStyleKey;
    private String wallStyleKey;

    public AddRoomMapEvent() {
        super("AddRoom");
    }

    @Override
    public MapgenEvent create(Params params) {
        var mapgenEvent = new AddRoomMapEvent();

        mapgenEvent.roomKey = params.getStr("room", null);
        mapgenEvent.floorStyleKey = params.getStr("floorStyleKey", "house");
        mapgenEvent.wallStyleKey = params.getStr("wallStyleKey", "outdoor");

        return mapgenEvent;
    }

    @Override
    public void _execute(GameContextService service, MapGenContext context) {
        RoomDecorator roomDecorator = RoomDecoratorBank.instance.getSafe(roomKey);
        if (roomDecorator == null) {
            Logger.warning("add_room map event failed to place room, room not found: " + roomKey);
            return;
        }

        MapSize size = roomDecorator.getPreferredSize();
        MapRoom room = new MapRoom();
        room.setDecorator(roomDecorator);
        room.size = size;

        // The x offset is a random 5 to 15 past the centre and y sits 20 before it, both clamped
        // to at least 2. On a 100x80 map x is 55 to 65 and y is 20; on a map 40 tall y would be 0,
        // clamped to 2.
        double x = Math.max(2, context.width / 2d + Utils.randInt(5, 15));
        double y = Math.max(2, context.height / 2d - 20);

        room.position = new Vector2D(x, y);

        context.rooms.add(room);

        // The styled rectangle starts one tile before the room and is two tiles larger in each
        // dimension, covering the room and its surrounding wall ring.
        int x1 = (int)room.x1() - 1;
        int y1 = (int)room.y1() - 1;
        int width = room.getWidth() + 2;
        int height = room.getHeight() + 2;

        // add door, center
        MapPosition doorPosition = new MapPosition(room.x1() - 1, room.y1() + room.size.height /2d);
        context.addDoor(doorPosition);

        // add style and decorations
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add(room);
        // Only the new room is passed, so removal is limited to features around this room.
        context.removeOverlappingFeatures(rooms, 2);

        context.setOuterWall(x1, y1, width, height);

        FloorTexture floorTexture = FloorTextureBank.instance.get(floorStyleKey);
        context.setFloorStyle(x1, y1, width, height, floorTexture.id);
        WallTexture wallTexture = WallTextureBank.instance.get(wallStyleKey);
        context.setWallStyle(x1, y1, width, height, wallTexture.id);
        context.setIndoorState(x1, y1, width, height, true);
    }
}
