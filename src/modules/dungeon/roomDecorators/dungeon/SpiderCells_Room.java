/*
 * Builds a row of small walled spider cells along the north side of a room, puts spiders in some
 * of them, then adds guards and a table. _apply first reserves the tile in front of the door. It
 * then computes candidate cell rectangles, drops any whose footprint is not clear, and walls each
 * one that is left. Spiders go into the cells before the cell interiors are marked occupied. The
 * two guard encounters and the south-edge table are placed last.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SpiderCells_Room extends RoomDecorator {
    private static final long serialVersionUID = 6071464015483771744L;

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(18, 9);
    }

    public SpiderCells_Room() {
        super("spidercells");
        this.useOldRoomReservation = false;
        this.allowEnemySpawns = false;
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

        var cellAreas = getPreferredCellAreas(map, room);
        // Filtering runs before any cell is walled, so the clear check sees the map as it was
        // before this room's cells were drawn.
        removeInvalidCellAreas(map, room, cellAreas);

        for (var cell: cellAreas) {
            placeCell(map, cell);
        }

        placeSpiders(map, room, cellAreas);
        markCellsAsOccupied(map, room, cellAreas);
        placeCrimsonGuard(map, room, cellAreas);
        
        PlacementRequest.placeFeature("table4x2_1")
            .atLocation(PlacementLocation.SouthEdge)
            .withPadding(1)
            .withSouthPadding(2)
            .withEdgeAlignment(1)
            .applyTo(map.tileReservation, room);
    }

    /**
     * Generates the crimson_guard encounter twice and puts each monster on a random valid spawn
     * location anywhere in the room, skipping any monster for which none is found. Unlike the
     * spiders, these monsters are added directly to map.placedMonsters with no room attached.
     */
    private void placeCrimsonGuard(MapGenContext map, MapRoom room, ArrayList<MapArea> cellAreas) {
        var crimsonGuardEncounter = EncounterBank.instance.get("crimson_guard");

        var area = room.mapArea();

        for (var x = 0; x < 2; x++) {
            var monsters = crimsonGuardEncounter.generateSpawn();
            for (var monster: monsters) {
                var position = map.randomValidSpawnLocation(area);
                if (position != null)
                    map.placedMonsters.add(new PlacedMonster(monster, null, position));
            }
        }
    }

    private void markCellsAsOccupied(MapGenContext map, MapRoom room, ArrayList<MapArea> cellAreas) {
        for (var cellArea: cellAreas) {
            var innerCellArea = cellArea.shrink(1);
            MapGenUtil.markAsOccupied(map, innerCellArea);
        }
    }

    private void placeSpiders(MapGenContext map, MapRoom room, ArrayList<MapArea> cellAreas) {
        var validMonsters = new ArrayList<Monster>();

        validMonsters.add(MonsterBank.instance.get("biting_spider"));
        validMonsters.add(MonsterBank.instance.get("webber_spider"));

        // This flag is set after every spider, so the roll can only skip a cell right after a
        // filled one. The first cell always gets a spider, and two cells in a row are never both
        // skipped.
        var lastRoomWasPlaced = false;
        for (var cellArea: cellAreas) {
            if (lastRoomWasPlaced && Utils.roll(0.2)) {
                lastRoomWasPlaced = false;
                continue;
            }

            lastRoomWasPlaced = true;

            var selectedMonster = Utils.randomItem(validMonsters);
            // The spider goes inside the cell's interior, one tile in from its wall ring.
            var innerCellArea = cellArea.shrink(1);
            var selectedPosition = innerCellArea.randomPosition();
            var placedMonster = new PlacedMonster(selectedMonster, room, selectedPosition, true);

            map.tryAdd(placedMonster);
        }
    }

    /**
     * Edges lying on the row or column just outside the room are trimmed off a copy before isClear
     * is asked. For example, every cell starts at room.y1() - 1 and the first at room.x1() - 1, so
     * those sides are shaved off the copy. The original rectangle is what gets removed.
     */
    private void removeInvalidCellAreas(MapGenContext map, MapRoom room, ArrayList<MapArea> cellAreas) {
        var toRemove = new ArrayList<MapArea>();
        for (var cellArea: cellAreas) {
            var clonedCellArea = cellArea.copy();

            if (clonedCellArea.y1() == room.y1() - 1) {
                clonedCellArea.position.y++;
                clonedCellArea.size.height--;
            }

            if (clonedCellArea.y2() == room.y2() + 1) {
                clonedCellArea.size.height--;
            }

            if (clonedCellArea.x1() == room.x1() - 1) {
                clonedCellArea.position.x++;
                clonedCellArea.size.width--;
            }

            if (clonedCellArea.x2() == room.x2() + 1) {
                clonedCellArea.size.width--;
            }

            if (!MapGenUtil.isClear(map, clonedCellArea)) {
                toRemove.add(cellArea);
            }
        }

        cellAreas.removeAll(toRemove);
    }

    /**
     * Lays out 4 by 4 cells in one row, starting one tile above and one tile left of the room and
     * stepping 3 tiles so that neighbours share a wall column. The count is floor(width / 3): for
     * the preferred width of 18 that gives 6 cells at x offsets -1, 2, 5, 8, 11 and 14.
     */
    private ArrayList<MapArea> getPreferredCellAreas(MapGenContext map, MapRoom room) {
        var cellWidth = 4;
        var cellHeight = 4;

        var cellAreas = new ArrayList<MapArea>();

        var cellCount = Math.floor(room.size.width / (double)(cellWidth - 1));
        var xCo = -1;
        for (var c = 0; c < cellCount; c++) {
            var cellArea = new MapArea(xCo, -1, cellWidth, cellHeight);

            cellArea.position.x += room.position.x;
            cellArea.position.y += room.position.y;

            xCo += cellWidth - 1;

            cellAreas.add(cellArea);
        }

        return cellAreas;
    }

    private void placeCell(MapGenContext map, MapArea cellArea) {
        MapGenUtil.markAsWall(map, cellArea);
        // The door is taken from the outer rectangle, one tile in from its west side and one up
        // from its bottom, before the interior is shrunk and cleared.
        var door = new MapPosition(cellArea.x1() + 1, cellArea.y2() - 1);
        map.addDoor(door);

        cellArea = cellArea.shrink(1);
        MapGenUtil.clearWall(map, cellArea);
    }
}
