/*
 * Dresses a generated room as a gremlin planning room. It keeps the tile in front of the door
 * clear, insets the walls in larger rooms, places a sergeant's table with loot, adds one to three
 * barrels along the edges and, nine times in ten, spawns a gremlin sergeant. The table is tried
 * from the strictest location to the loosest. Ordinary enemy spawns are turned off, so the
 * sergeant is the only monster this code adds.
 */
package modules.factions.gremlins.quests.warplans.roomdecorators;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class GremlinPlanning extends RoomDecorator implements IHasRequirements {

    private static final long serialVersionUID = -3469250645876041264L;
    /**
     * The loot table key is handed to every table placement attempt, each time with the argument
     * 4.
     */
    private final String lootKey;

    public GremlinPlanning(String lootKey) {
        super("gremlin_planning");
        // This turns off the inherited enemy-spawn flag. The sergeant below is added straight to
        // the room's monster list instead.
        this.allowEnemySpawns = false;
        this.lootKey = lootKey;
    }

    @Override
    public MapSize getPreferredSize() {
        // Width and height are drawn separately, so the room need not be square.
        var width = Utils.randInt(10, 11);
        var height = Utils.randInt(10, 11);
        return new MapSize(width, height);
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
        var roomWalkwayCalculator = new RoomWalkwayCalculator();
        // The door tile is reserved before anything is placed, so the table, barrels and spawn
        // cannot take the tile in front of the door.
        roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 1);

        // A room that is 6 or less on either side keeps its walls as they are.
        if (room.size.width > 6 && room.size.height > 6)
            MapGenUtil.insetWalls(map, room);

        // place the sergeant's table, falling back to looser placements
        boolean isSuccess = PlacementRequest.placeFeature("gremlin_sergeant_table")
                .withLoot(lootKey, 4)
                .atLocation(PlacementLocation.ExactCenter)
                .applyTo(map.tileReservation, room);

        // The second attempt relaxes the exact center to the center area but keeps one tile of
        // padding around the table.
        if (!isSuccess) {
            isSuccess = PlacementRequest.placeFeature("gremlin_sergeant_table")
                    .withLoot(lootKey, 4)
                    .atLocation(PlacementLocation.Center)
                    .withPadding(1)
                    .applyTo(map.tileReservation, room);
        }

        // The last attempt drops the padding as well.
        if (!isSuccess) {
            isSuccess = PlacementRequest.placeFeature("gremlin_sergeant_table")
                    .withLoot(lootKey, 4)
                    .atLocation(PlacementLocation.Center)
                    .applyTo(map.tileReservation, room);
        }

        // A failure is only logged. Generation goes on with the barrels and sergeant, so the room
        // still exists without the table.
        if (!isSuccess) {
            Logger.warning("Failed to place Gremlin Sergeant table! War Plans Quest will not be possible.");
        }

        // place a few barrels against the walls
        int toPlace = Utils.randInt(1, 3);
        // Each call places one barrel against the room's edge.
        for (var x = 0; x < toPlace; x++) {
            MapUtil.placeEdge("barrel", "barrel", map, room);
        }

        // About 90% of these rooms get a sergeant. The spawn tile is chosen to fit the monster's
        // size.
        if (Utils.roll(0.9)) {
            var monsterType = MonsterBank.instance.get("gremlin_sergeant");
            MapPosition position = tileSelectionService.selectSpawnTile(map, room.mapArea(), monsterType.size);
            var monster = new PlacedMonster(monsterType, null, room.mapArea(), position, true);
            room.monsters.add(monster);
        }
    }

    /**
     * This registers the dependency on gremlin_sergeant, which _apply looks up from MonsterBank.
     */
    @Override
    public void checkRequirements() {
        MonsterBank.instance.checkRequirement("gremlin_sergeant");
    }
}
