/*
 * Builds a crypt boss room: it reserves the tile in front of the door, insets the walls, places
 * the up stairs with two torch stands, rings them with 2x2 wall blocks, spawns one lich in a
 * 4-tile strip along a random side and scatters debris. Lich spawn counts kept in global data
 * steer each pick toward the least spawned type.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;
import dot.services.data.GlobalDataService;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CryptBossRoom2 extends RoomDecorator implements IHasRequirements {

	private static final long serialVersionUID = 5917289553923991571L;

	public CryptBossRoom2() {
        super("desert_crypt_boss");
        avoidDoors = true;
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(22, 20);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
 
		MapGenUtil.insetWalls(map, room);
		
		// The torch stands are offset from the same pair, at (9, 10) and (13, 10), so changing the
		// stairs position moves them too.
		int xStairs = 10, yStairs = 8;
		PlacementRequest.placeFeature("main_stairs_up")
			.atLocation(new MapPosition(xStairs, yStairs))
		    .applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("desertcrypt_torchstand")
        	.atLocation(new MapPosition(xStairs - 1, yStairs + 2))
        	.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("desertcrypt_torchstand")
    		.atLocation(new MapPosition(xStairs + 3, yStairs + 2))
    		.applyTo(map.tileReservation, room);
		
        // The ring origin is four less than the stairs pair, in map coordinates: room.position.x +
        // 6 and room.position.y + 4.
        int startX = (int)room.position.x + xStairs - 4;
        int startY = (int)room.position.y + yStairs - 4;
   
        //add walls
        for(int x = 0; x<4; x++) {
        	for(int y = 0; y<4; y++) {
        		boolean xIsEdge = x == 0 || x == 3;
        		boolean yIsEdge = y == 0 || y == 3;
        		// Only border cells of the 4x4 grid get walls, 12 blocks in all; a stride of 3
        		// leaves a one-tile gap between blocks, e.g. x = 0..3 covers startX, startX+3,
        		// startX+6 and startX+9, each with its +1 neighbour.
        		if(xIsEdge || yIsEdge) {
        			int xAt = startX + x * 3;
        			int yAt = startY + y * 3;
        			map.addWall(xAt, yAt);
        			map.addWall(xAt + 1, yAt);
        			map.addWall(xAt, yAt + 1);
        			map.addWall(xAt + 1, yAt + 1);
        		}
        	}
        }
        
        GameContextService service = GameContextService.serviceLocator;
        TileSelectionService tileSelectionService = service.tileSelectionService;
        
        MapArea spawnArea = room.mapArea();
        
        //decide on a side of the room to place the boss
		int side = Utils.randInt(1, 4);
		int sliceSize = 4;
		if(side == 1) spawnArea.size.height = sliceSize;
		if(side == 2) {
			spawnArea.position.x += spawnArea.size.width - sliceSize;
			spawnArea.size.width = sliceSize;
		}
		if(side == 3) {
			spawnArea.position.y += spawnArea.size.height - sliceSize;
			spawnArea.size.height = sliceSize;
		}
		if(side == 4) spawnArea.size.width = sliceSize;	
		
        // select the boss for the room
		Monster monsterType = getBossType(service);
        
        // The tile is chosen within the narrowed strip for the monster's size, while the
        // PlacedMonster gets the full room area.
        MapPosition position = tileSelectionService
        		.selectSpawnTile(map, spawnArea, monsterType.size);

        PlacedMonster monster = 
        		new PlacedMonster(monsterType, null, room.mapArea(), position, true);
        room.monsters.add(monster);
        
		MapUtil.placeDebris(map, room);
	}

	/**
	 * A missing count reads as 0; the ids tied at the minimum are kept, one is picked at random,
	 * and its count plus one is written back. Example: red 2, orange 1, green 1 gives a pick
	 * between orange and green, stored as 2.
	 */
	private Monster getBossType(GameContextService service) {
		GlobalDataService globalDataService = service.globalDataService;
        // Define the list of lich types
        String[] lichTypes = {"undead_lich_red", "undead_lich_orange", "undead_lich_green"};
        
        // Create a map to store the spawn counts for each lich type
        HashMap<String, Integer> lichSpawnCounts = new HashMap<>();
        for(String lichType : lichTypes) {
            Integer count = globalDataService.getData(lichType + "_spawn_count", Integer.class);
            if (count == null) count = 0;
            lichSpawnCounts.put(lichType, count);
        }

        // Determine the minimum spawn count
        int minCount = Collections.min(lichSpawnCounts.values());

        // Find all lich types that have spawned the least often
        List<String> leastSpawnedTypes = lichSpawnCounts.entrySet().stream()
            .filter(entry -> entry.getValue() == minCount)
            .map(Map.Entry::getKey)
            .collect(Collectors.toList());

        // Randomly select one from the least spawned types
        String selectedLichType = Utils.randomItem(leastSpawnedTypes);

        // Increment the spawn count for the selected lich type
        int updatedCount = lichSpawnCounts.get(selectedLichType) + 1;
        globalDataService.setData(selectedLichType + "_spawn_count", updatedCount);

        // Get the corresponding Monster object from MonsterBank
        Monster monsterType = MonsterBank.instance.get(selectedLichType);
        
        return monsterType;
	}
	
	/**
	 * Checks the same three lich ids that getBossType can select.
	 */
	@Override public void checkRequirements() {
        MonsterBank.instance.checkRequirement("undead_lich_red");
        MonsterBank.instance.checkRequirement("undead_lich_orange");
        MonsterBank.instance.checkRequirement("undead_lich_green");
    }
}
