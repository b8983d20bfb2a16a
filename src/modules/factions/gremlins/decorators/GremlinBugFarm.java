/*
 * Turns a room into a fenced beetle pen. After reserving the door tile and insetting the walls, it
 * spawns 2 to 5 farmed cave beetles inside an inner area, then fences that area's border.
 * checkRequirements lets MonsterBank check the one monster key that _apply looks up.
 */
package modules.factions.gremlins.decorators;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPerimeter;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class GremlinBugFarm extends RoomDecorator implements IHasRequirements {
	private static final long serialVersionUID = 8788598964229936442L;

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(16,22);
		int height = Utils.randInt(11,14);
		return new MapSize(width,height);
	}
	
	public GremlinBugFarm() {
		super("gremlin_bug_farm");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator	= new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);
		MapGenUtil.insetWalls(map, room);
		
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		
		Monster monsterType = MonsterBank.instance.get("cave_beetle_farmed");
		int toPlace = Utils.randInt(2, 5);
		// fenceArea lies 3 tiles in from the room edge and bugArea lies one more inside it. This
		// keeps spawn tiles off the fence that is later laid along fenceArea's perimeter.
		MapArea fenceArea = room.mapArea().shrink(3);
		MapArea bugArea = fenceArea.copy().shrink(1);
		for(int x=0;x<toPlace;x++) {
			// Each beetle gets its own tile from selectSpawnTile, sized to the monster, and keeps
			// bugArea as its area.
			MapPosition position = tileSelectionService.selectSpawnTile(map, bugArea, monsterType.size);
			PlacedMonster monster = new PlacedMonster(monsterType, room, bugArea, position, true);
			room.monsters.add(monster);
		}
		
		MapPerimeter perimeter = fenceArea.getPerimeter();
		MapUtil.fenceInArea(perimeter.positions, perimeter.positions, map, room);
	}

	@Override
	public void checkRequirements() {
		MonsterBank monsterBank = MonsterBank.instance;
		monsterBank.checkRequirement("cave_beetle_farmed");
	}
	
}
