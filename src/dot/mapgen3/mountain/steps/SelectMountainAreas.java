/*
 * Builds 26 randomly sized rooms in three size classes: 2 large, 12 medium and 12 small. It
 * shuffles them and lets MapUtil drop them near the map centre and spread them apart. Rooms left
 * outside context.area are then removed from the list. Larger rooms get a larger spreadBuffer.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;

public class SelectMountainAreas implements CreateMountainStep {
    @Override
    public void execute(MountainContext context) {
        ArrayList<MapRoom> newRooms = new ArrayList<>();
        // Large rooms are 40 to 60 tiles on each side with a spreadBuffer of 3; the medium and
        // small groups below use 2 and 1.
        for (int x = 0; x < 2; x++) {
            MapRoom room = new MapRoom();
            room.size.width = Utils.randInt(40, 60);
            room.size.height = Utils.randInt(40, 60);
            room.spreadBuffer = 3;
            newRooms.add(room);
        }
        for (int x = 0; x < 12; x++) {
            MapRoom room = new MapRoom();
            room.size.width = Utils.randInt(15, 36);
            room.size.height = Utils.randInt(15, 25);
            room.spreadBuffer = 2;
            newRooms.add(room);
        }
        for (int x = 0; x < 12; x++) {
            MapRoom room = new MapRoom();
            room.size.width = Utils.randInt(12, 25);
            room.size.height = Utils.randInt(10, 22);
            room.spreadBuffer = 1;
            newRooms.add(room);
        }

        // Shuffling mixes the size classes, so large rooms are not always placed first.
        Utils.shuffle(newRooms);

        // drop the rooms around the map center, then spread them outward
        MapArea roomDropperArea = context.area.getCenterArea(20, 20);
        // The 20 by 20 centre area is moved 10 tiles toward lower x and y before the rooms are
        // dropped.
        roomDropperArea.position.x -= 10;
        roomDropperArea.position.y -= 10;
        MapUtil.placeAndSpreadRooms(roomDropperArea, newRooms);
        // Rooms pushed past context.area while spreading are removed from newRooms.
        MapUtil.removeOutOfBounds(context.area, newRooms);
    }
}
