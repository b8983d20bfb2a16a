/*
 * Lays out a dungeon floor from a fixed decorator list plus an optional room selection drop,
 * adding stair rooms and requested quest rooms. generate turns each decorator into a MapRoom,
 * hands the list to one of three placers chosen by modifier, connects the rooms, optionally pushes
 * stairs apart, and passes everything to MapGenUtil's final build step. The public fields are
 * configuration that generate reads but does not change.
 */
package modules.core.mapalgorithms.exact;

import dot.data.dungeonRoomSelection.RoomSelection;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.StairSeparationUtil;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.placers.ClumpRoomPlacer;
import dot.mapgen3.floorlayout.placers.LineRoomPlacer;
import dot.mapgen3.floorlayout.placers.VerticalLineRoomPlacer;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.util.ArrayList;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

/** A basic implementation of a map algorithm that fills a map with existing room decorators */
public class ExactMapAlgorithm implements MapAlgorithm {
    public ArrayList<RoomDecoratorReference> rooms;
    public String modifier = "";
    public RoomSelection roomSelection;
    public boolean noWall;
    public boolean addStairs = true;
    public boolean noDoors;
    public double connectivity;
    public boolean noOuterWall;
    public int minimumStairPathDistance;

    public ExactMapAlgorithm() {
        rooms = new ArrayList<>();
    }

    @Override
    public void generate(MapGenContext map, MapArea area) {
        // Copying the configured list keeps selection drops and stair rooms added below from
        // piling up in the field across calls.
        var primaryRoomDecorators = new ArrayList<>(rooms);
        if (roomSelection != null) {
            var roomSelectionRooms = roomSelection.generateDrop();
            primaryRoomDecorators.addAll(roomSelectionRooms);
        }

        if (map.requiresUpstairs) {
            var hasStairs = primaryRoomDecorators.stream().anyMatch(x -> x.roomDecorator.hasMainUpStairs);
            // A stair room is added only when no chosen decorator already provides main up stairs,
            // and setting addStairs to false suppresses it.
            if (!hasStairs && addStairs) {
                primaryRoomDecorators.add(new RoomDecoratorReference(new StairsUp_Room()));
            }
        }

        if (map.requiresDownStairs) {
            var hasStairs = primaryRoomDecorators.stream().anyMatch(x -> x.roomDecorator.hasMainDownStairs);
            if (!hasStairs && addStairs) {
                primaryRoomDecorators.add(new RoomDecoratorReference(new StairsDown_Room()));
            }
        }

        var spreadBuffer = 2;
        if (noWall) {
            spreadBuffer = 0;
        }

        // Shuffling is skipped for any modifier starting with "line", including "line_vertical",
        // so those rooms keep their configured order; noWall layouts also keep it.
        if (!noWall && !modifier.startsWith("line")) {
            Utils.shuffle(primaryRoomDecorators);
        }

        // This local list of MapRoom shadows the rooms field of decorator references.
        var rooms = new ArrayList<MapRoom>();
        for (var roomDecorator : primaryRoomDecorators) {
            var room = new MapRoom();
            room.setDecoratorWithParams(roomDecorator);
            room.size = roomDecorator.roomDecorator.getPreferredSizeOrDefault();
            room.spreadBuffer = spreadBuffer;
            rooms.add(room);
        }

        // Quest rooms are appended after the shuffle, so they always sit at the end of the list,
        // and each gets priority 10.
        for (RoomDecorator roomDecorator : map.requestedQuestRooms) {
            var room = new MapRoom();
            room.setDecorator(roomDecorator);
            room.priority = 10;
            room.size = roomDecorator.getPreferredSizeOrDefault();
            room.spreadBuffer = spreadBuffer;
            rooms.add(room);
        }

        // Only the exact strings "line_vertical" and "line" select a line placer; any other
        // modifier, such as "line2", is left unshuffled but still goes to the clump placer.
        if (modifier.equals("line_vertical")) {
            var verticalLineRoomPlacer = new VerticalLineRoomPlacer();
            verticalLineRoomPlacer.place(map, area, rooms);
        } else if (modifier.equals("line")) {
            var lineRoomPlacer = new LineRoomPlacer();
            lineRoomPlacer.place(map, area, rooms);
        } else {
            var clumpRoomPlacer = new ClumpRoomPlacer();
            clumpRoomPlacer.place(map, area, rooms);
        }

        RoomConnectionFinderUtil.connect(rooms, new StandardRoomConnectorBuilder(4), connectivity);

        if (minimumStairPathDistance > 0) {
            StairSeparationUtil.ensureStairSeparation(rooms, area, minimumStairPathDistance, connectivity);
        }

        MapGenUtil.buildDungeonFinalStep(map, rooms, noWall, noOuterWall, noDoors);
    }
}
