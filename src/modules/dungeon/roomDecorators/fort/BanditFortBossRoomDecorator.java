/*
 * Decorates the bandit fort boss room. It clears the general enemy spawn flag, walls the corners
 * of rooms at least 5 wide, and places the bandit_fort_boss monster. It then places the monsters
 * generated by the bandit_fort_1 encounter at random valid spawn spots in the room. The tile of
 * each placed monster is marked Reserved in map.tileReservation. checkRequirements names the same
 * three bank keys that this code fetches.
 */
package modules.dungeon.roomDecorators.fort;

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

public class BanditFortBossRoomDecorator extends RoomDecorator implements IHasRequirements{

    private static final long serialVersionUID = 4522448640672002586L;

    @SuppressWarnings("unchecked")
	public BanditFortBossRoomDecorator(){
        // Passes the key bandit_fort_boss to the RoomDecorator constructor.
        super("bandit_fort_boss");
    }

    @Override
    public void _apply(MapGenContext map, MapRoom room, Params params){
        RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
        roomWalkwayCalculator.determineWalkway(map, room.mapArea());
        
        // Clears the inherited allowEnemySpawns flag; the monsters in this room come from the
        // explicit placements below.
        allowEnemySpawns = false;
        addCornerWalls(map, room);
        
        MapArea area = room.mapArea();
        MapPosition position = map.randomValidSpawnLocation(area);
        PlacedMonster placedMonster = new PlacedMonster(MonsterBank.instance.get("bandit_fort_boss"), room, position, true);
        map.placedMonsters.add(placedMonster);
        
        // Only a map with an eventReference gets the death effect. The effect is
        // remove_location_from_map, and its params carry that reference under the key
        // eventReference.
        if(map.eventReference != null){
            ImmediateEffectReference immediateEffectReference = new ImmediateEffectReference();
            immediateEffectReference.type = ImmediateEffectBank.instance.get("remove_location_from_map");
            immediateEffectReference.params = new Params();
            immediateEffectReference.params.add("eventReference", map.eventReference);

            placedMonster.onDeathEffects = new ArrayList<>();
            placedMonster.onDeathEffects.add(immediateEffectReference);
        }
        
        // Marks the boss tile Reserved in the tile grid before the escorts are placed.
        map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
        
        Encounter encounter = EncounterBank.instance.get("bandit_fort_1");
        ArrayList<Monster> monsters = encounter.generateSpawn();
        
        // Places the escort monsters one by one. When no valid spawn location is returned, that
        // monster is skipped and the loop moves on.
        for(Monster monster : monsters){
            position = map.randomValidSpawnLocation(area);
            if(position == null) continue;
            map.placedMonsters.add(new PlacedMonster(monster, room, position, true));
            map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
        }
    }

    private void addCornerWalls(MapGenContext map, MapRoom room) {
        // Rooms narrower than 5 get no corner walls. Example: width 6 and height 4 give corners
        // (0,0), (0,3), (5,0) and (5,3).
        if(room.size.width < 5) return;
        
        ArrayList<MapPosition> wallTiles = new ArrayList<>();
        wallTiles.add(new MapPosition(0, 0));
        wallTiles.add(new MapPosition(0, room.size.height-1));
        wallTiles.add(new MapPosition(room.size.width-1, 0));
        wallTiles.add(new MapPosition(room.size.width-1, room.size.height-1));
        
        tryAddWalls(map, room, wallTiles);
    }
    
    @Override
    public void checkRequirements() {
        EncounterBank.instance.checkRequirement("bandit_fort_1");
        ImmediateEffectBank.instance.checkRequirement("remove_location_from_map");
        MonsterBank.instance.checkRequirement("bandit_fort_boss");
    }

}
