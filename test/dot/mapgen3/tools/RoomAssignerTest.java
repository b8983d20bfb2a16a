/*
 * Checks how the room assigners hand out decorators: medium rooms still get one when no small
 * rooms are listed, and two room types that each require one occurrence both appear.
 */
package dot.mapgen3.tools;

import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.mapgen3.MapRoom;
import dot.mapgen3.RoomWeights;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import modules.dungeon.roomDecorators.dungeon.Hallway_Room;

import static org.junit.jupiter.api.Assertions.*;

class RoomAssignerTest {

    @Test
    void aFloorWithoutSmallRoomsStillDecoratesItsMediumRooms() {
        // The hallway weight is the only normal entry, so any decorated room must carry its
        // decorator.
        RoomWeight hallway = new RoomWeight();
        hallway.decorator = new Hallway_Room();
        ArrayList<RoomWeight> normalRooms = new ArrayList<>();
        normalRooms.add(hallway);
        ArrayList<MapRoom> rooms = new ArrayList<>();
        rooms.add(new MapRoom(10, 8));
        rooms.add(new MapRoom(10, 8));

        // The two empty lists leave normalRooms as the only source of decorators.
        new RoomAssigner().assignRooms(rooms, new RoomWeights(new ArrayList<>(), normalRooms, new ArrayList<>()));

        for (MapRoom room : rooms)
            assertSame(hallway.decorator, room.getDecorator());
    }

    @Test
    void twoMinimumsInOneBucketAreBothPlaced() {
        // Assignment is random, so the check is repeated 50 times with fresh weights and rooms.
        for (int run = 0; run < 50; run++) {
            RoomWeight filler = new RoomWeight();
            filler.decorator = new Hallway_Room();
            RoomWeight first = new RoomWeight();
            first.decorator = new Hallway_Room();
            // A weight of 0 means this entry can only be placed through its minimum of 1, not
            // through the weighted draw.
            first.weight = 0;
            first.minimumOccurrences = 1;
            first.priority = 2;
            RoomWeight second = new RoomWeight();
            second.decorator = new Hallway_Room();
            second.weight = 0;
            second.minimumOccurrences = 1;
            // The two minimums differ in priority, and there are exactly two rooms to fill, so the
            // filler should get none.
            second.priority = 3;
            ArrayList<RoomWeight> normalRooms = new ArrayList<>(List.of(filler, first, second));
            ArrayList<MapRoom> rooms = new ArrayList<>(List.of(new MapRoom(10, 8), new MapRoom(10, 8)));
            ArrayList<MapRoom> rooms2 = new ArrayList<>(List.of(new MapRoom(10, 8), new MapRoom(10, 8)));

            new RoomAssigner().assignRooms(rooms, new RoomWeights(new ArrayList<>(), normalRooms, new ArrayList<>()));
            // RoomAssigner2 takes the weight list directly and works on its own copy of the rooms.
            new RoomAssigner2().assignRooms(rooms2, normalRooms);

            for (ArrayList<MapRoom> placed : List.of(rooms, rooms2)) {
                // In both results each minimum's decorator has to appear on at least one room.
                assertTrue(placed.stream().anyMatch(x -> x.getDecorator() == first.decorator));
                assertTrue(placed.stream().anyMatch(x -> x.getDecorator() == second.decorator));
            }
        }
    }
}
