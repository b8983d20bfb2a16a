package dot.mapgen3.tools;

import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.mapgen3.MapRoom;
import dot.mapgen3.RoomWeights;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.Hallway_Room;

import static org.junit.jupiter.api.Assertions.*;

class RoomAssignerTest {

    @Test
    void aFloorWithoutSmallRoomsStillDecoratesItsMediumRooms() {
        RoomWeight hallway = new RoomWeight();
        hallway.decorator = new Hallway_Room();
        ArrayList<RoomWeight> normalRooms = new ArrayList<>();
        normalRooms.add(hallway);
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add(new MapRoom(10, 8));
        rooms.add(new MapRoom(10, 8));

        new RoomAssigner().assignRooms(rooms, new RoomWeights(new ArrayList<>(), normalRooms, new ArrayList<>()));

        for (MapRoom room : rooms)
            assertSame(hallway.decorator, room.getDecorator());
    }
}
