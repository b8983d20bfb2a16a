/*
 * Generates a floor of plain rectangular rooms stacked in vertical columns and then dresses them
 * with decorators. generate draws decorators from the room selection and adds stair rooms when
 * needed. It lays out room slots with generateRooms inside the area shrunk by 10, then centers and
 * spreads them. Decorators and quest rooms then go to the first free slots in list order before
 * the rooms are connected and built by MapGenUtil's final step. generateRooms is static and uses
 * only its arguments and the shared random generator.
 */
package modules.core.mapalgorithms.fencelines;

import dot.Logger;
import dot.data.dungeonRoomPlacements.RoomWeightList;
import dot.data.dungeonRoomSelection.RoomSelection;
import dot.data.mapalgorithms.MapAlgorithm;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

/** Map generation algorithm that creates random rooms in vertical fencelines */
public class FenceLinesMapAlgorithm implements MapAlgorithm {
    public RoomSelection roomSelection;
    public RoomWeightList roomWeights;
    public boolean addDownStairs = true;
    public double connectivity;
    public boolean addDoors;
    public int height;
    public int width;
    public boolean addStairs;
    public boolean noDoors;

    @Override
    public void generate(MapGenContext map, MapArea area) {
        var noWall = false;
        int minRoomWidth = 8;
        int maxRoomWidth = 12;
        int minRoomHeight = 10;
        int maxRoomHeight = 20;
        var generateArea = area.shrink(10);
        var rooms = new ArrayList<MapRoom>();

        // The empty selection is stored in the field, so the warning is logged only on the first
        // call.
        if (roomSelection == null) {
            roomSelection = new RoomSelection();
            Logger.warning("No roomselection specified for FenceLinesMapAlgorithm. Rooms will be unfurnished.");
        }
        var roomDecorators = roomSelection.generateDrop();

        if (map.requiresUpstairs) {
            var hasStairs = roomDecorators.stream().anyMatch(x -> x.roomDecorator.hasMainUpStairs);
            // A stair room is added only when the drop lacks one and addStairs is set; it then
            // takes a slot like any other decorator.
            if (!hasStairs && addStairs) {
                roomDecorators.add(new RoomDecoratorReference(new StairsUp_Room()));
            }
        }

        if (map.requiresDownStairs) {
            var hasStairs = roomDecorators.stream().anyMatch(x -> x.roomDecorator.hasMainDownStairs);
            if (!hasStairs && addStairs) {
                roomDecorators.add(new RoomDecoratorReference(new StairsDown_Room()));
            }
        }

        // At least 6 room slots are requested, and spare slots stay undecorated. Quest rooms are
        // counted here, so 6 decorators plus 1 quest room request 7 slots.
        var maxRooms = Math.max(6, roomDecorators.size() + map.requestedQuestRooms.size());
        // The first callback rebuilds the list from scratch each time it runs, clearing it so
        // repeated layout attempts never accumulate rooms. It centers the rooms in the full area
        // rather than the shrunk one, and the second callback spreads that same list.
        MapUtil.placeAndSpread(() -> {
            var placedRooms = generateRooms(generateArea, minRoomWidth, maxRoomWidth, minRoomHeight, maxRoomHeight, maxRooms);
            rooms.clear();
            rooms.addAll(placedRooms);
            MapUtil.centerRooms(area, rooms);
        }, () -> MapUtil.spreadRooms(rooms));

        // Decorators take slots before quest rooms, so when slots run short, decorators are placed
        // first and the leftover rooms are skipped with a warning.
        for (var roomDecorator : roomDecorators) {
            var selected = rooms.stream().filter(x -> x.getDecorator() == null).findFirst().orElse(null);
            if (selected == null) {
                Logger.warning("Map not large enough to place all requested rooms. Could not place " + roomDecorator.roomDecorator.key);
                continue;
            }
            selected.setDecoratorWithParams(roomDecorator);
        }

        for (RoomDecorator roomDecorator : map.requestedQuestRooms) {
            var selected = rooms.stream().filter(x -> x.getDecorator() == null).findFirst().orElse(null);
            if (selected == null) {
                Logger.warning("Map not large enough to place all requested rooms. Could not place " + roomDecorator.key);
                continue;
            }
            selected.setDecorator(roomDecorator);
        }

        RoomConnectionFinderUtil.connect(rooms, new StandardRoomConnectorBuilder(4), connectivity);

        MapGenUtil.buildDungeonFinalStep(map, rooms, noWall, false, noDoors);
    }

    /**
     * Fills the area from left to right with columns of random width between minRoomWidth and
     * maxRoomWidth, each holding a stack of rooms of random height, and stops once maxRooms rooms
     * exist. Room coordinates are offset by the area's position.
     */
    public static ArrayList<MapRoom> generateRooms(MapArea area, int minRoomWidth, int maxRoomWidth, int minRoomHeight, int maxRoomHeight, int maxRooms) {
        ArrayList<MapRoom> rooms = new ArrayList<>();
        Random rng = Utils.rand;
        int originX = area.position.x;
        int originY = area.position.y;
        int areaWidth = area.size.width;
        int areaHeight = area.size.height;

        for (int x = 0; x < areaWidth; ) {
            int colWidth = rng.nextInt(maxRoomWidth - minRoomWidth + 1) + minRoomWidth;
            // A column that would overrun the right edge ends the layout, so a strip narrower than
            // the drawn width stays empty.
            if (x + colWidth > areaWidth) break;

            // Each margin is drawn from 0 to maxRoomHeight; if both together exceed the area
            // height, usableHeight is negative and the column gets no rooms.
            int topMargin = rng.nextInt(maxRoomHeight + 1);
            int bottomMargin = rng.nextInt(maxRoomHeight + 1);
            int usableHeight = areaHeight - topMargin - bottomMargin;

            List<Integer> roomHeights = new ArrayList<>();
            int remaining = usableHeight;
            int attempts = 0;

            // Heights are drawn until less than minRoomHeight remains. Capping each draw at
            // remaining keeps the stack within usableHeight, and attempts bounds the loop at 100
            // rooms.
            while (remaining >= minRoomHeight && attempts++ < 100) {
                int maxHeight = Math.min(maxRoomHeight, remaining);
                int h = rng.nextInt(maxHeight - minRoomHeight + 1) + minRoomHeight;
                roomHeights.add(h);
                remaining -= h;
            }

            int totalRoomHeight = roomHeights.stream().mapToInt(Integer::intValue).sum();
            // The leftover height is split to center the stack between the margins. With
            // areaHeight 80, margins 5 and 15, and heights 18, 20 and 14, usableHeight is 60 and
            // the total is 52, so startY is 5 + 8 / 2 = 9.
            int startY = topMargin + (usableHeight - totalRoomHeight) / 2;

            int y = startY;
            for (int roomHeight : roomHeights) {
                int roomX = originX + x;
                int roomY = originY + y;
                rooms.add(new MapRoom(roomX, roomY, colWidth, roomHeight));
                if (rooms.size() >= maxRooms) return rooms;
                y += roomHeight;
            }

            x += colWidth;
        }

        return rooms;
    }
}
