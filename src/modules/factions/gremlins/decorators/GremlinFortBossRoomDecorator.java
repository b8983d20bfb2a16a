/*
 * Populates the gremlin fort boss room. After the walkway pass and corner walls, it places the
 * gremlin_fort_chief on a random spawn tile, then spreads the gremlin_fort_1 encounter's monsters
 * over further random tiles in the room area. Each tile is marked Reserved in map.tileReservation
 * once a monster is placed on it. checkRequirements lists the same three bank keys that _apply
 * fetches.
 */
package modules.factions.gremlins.decorators;

import dot.data.encounters.Encounter;
import dot.data.encounters.EncounterBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GremlinFortBossRoomDecorator extends RoomDecorator implements IHasRequirements {
    private static final long serialVersionUID = 1647310230519129213L;


    public GremlinFortBossRoomDecorator() {
        super("gremlin_fort_boss");

    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params) {
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());

        // No random enemy spawns in the boss room
        this.allowEnemySpawns = false;
        addCornerWalls(map, room);
        MapArea area = room.mapArea();

        // Boss Monster and Minions
        MapPosition position = map.randomValidSpawnLocation(area);
        PlacedMonster placedMonster = new PlacedMonster(
                MonsterBank.instance.get("gremlin_fort_chief"),
                room,
                position, true);
        map.placedMonsters.add(placedMonster);
        // The chief gets an on-death effect only when the map has an event reference. That effect
        // is remove_location_from_map, carrying the reference in its params, and onDeathEffects is
        // replaced by a new list holding only this effect.
        if (map.eventReference != null) {
            ImmediateEffectReference immediateEffectReference = new ImmediateEffectReference();
            immediateEffectReference.type = ImmediateEffectBank.instance.get("remove_location_from_map");
            immediateEffectReference.params = new Params();
            immediateEffectReference.params.add("eventReference", map.eventReference);
            placedMonster.onDeathEffects = new ArrayList<>();
            placedMonster.onDeathEffects.add(immediateEffectReference);
        }

        map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
        Encounter encounter = EncounterBank.instance.get("gremlin_fort_1");
        // The encounter supplies the minion list. A minion with no valid location (null) is
        // skipped, so fewer minions than generated may appear.
        ArrayList<Monster> monsters = encounter.generateSpawn();
        for (Monster monster : monsters) {
            position = map.randomValidSpawnLocation(area);
            if ( position != null) {
                map.placedMonsters.add(new PlacedMonster(monster, room, position, true));
                map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
            }
        }
    }

    /**
     * Adds wall tiles at the room's four corners in room-relative coordinates via the inherited
     * tryAddWalls; for example, a 7x5 room gets (0,0), (0,4), (6,0) and (6,4). Rooms narrower than
     * 5 tiles get none, and height is not checked.
     */
    private void addCornerWalls(MapGenContext map, MapRoom mapRoom) {
        if (mapRoom.size.width < 5)
            return;
        ArrayList<MapPosition> wallTiles = new ArrayList<>();
        wallTiles.add(new MapPosition(0, 0));
        wallTiles.add(new MapPosition(0, mapRoom.size.height - 1));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, 0));
        wallTiles.add(new MapPosition(mapRoom.size.width - 1, mapRoom.size.height - 1));

        tryAddWalls(map, mapRoom, wallTiles);
    }

    @Override
    public void checkRequirements() {
        EncounterBank.instance.checkRequirement("gremlin_fort_1");
        ImmediateEffectBank.instance.checkRequirement("remove_location_from_map");
        MonsterBank.instance.checkRequirement("gremlin_fort_chief");
    }
}
