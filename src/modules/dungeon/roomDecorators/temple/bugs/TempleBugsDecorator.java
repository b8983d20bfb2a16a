/*
 * Carves a ragged inner wall ring into a temple room and seeds its middle with darkling nests.
 * _apply first gathers candidate wall positions one tile in from every room edge, keeping each one
 * only when its own Utils.roll(.8) check passes. It hands the whole list to the map context in a
 * single tryAddWalls call. It then picks nest tiles with the tile selection service inside a 7x7
 * area around the room centre, sized by the nest monster's size.
 */
package modules.dungeon.roomDecorators.temple.bugs;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class TempleBugsDecorator extends RoomDecorator {


	private static final long serialVersionUID = 5377078407819514117L;

	public TempleBugsDecorator() {
		super("temple_bugs");
		avoidDoors = true;
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(Utils.randInt(22,24),Utils.randInt(12,16));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		ArrayList<MapPosition> wallTiles = new ArrayList<>();
		
		int padding = 1;
		int height = room.size.height;
		int width = room.size.width;
		// cornerOffSet trims one tile off each end of every run, so the four corner cells of the
		// ring are never candidates. For width 22, the top and bottom rows cover x = 2 to 19, and
		// the side columns sit at x = 1 and x = 20.
		int cornerOffSet = 1;
		
		for (int y=padding + cornerOffSet; y<height - padding - cornerOffSet; y++) {
			if (Utils.roll(.8)) {
				wallTiles.add(new MapPosition(padding,y));
			}
			if (Utils.roll(.8)) {
				wallTiles.add(new MapPosition(width - padding - 1,y));
			}
		}
		
		for (int x=padding + cornerOffSet; x<width - padding - cornerOffSet; x++) {
			if (Utils.roll(.8)) {
				wallTiles.add(new MapPosition(x,padding));
			}
			if (Utils.roll(.8)) {
				wallTiles.add(new MapPosition(x,height - padding - 1));
			}
		}
		
		map.tryAddWalls(room, wallTiles);
		
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		int amount = Utils.randInt(2,3);
		Monster monsterType = MonsterBank.instance.get("darkling_nest");
		MapArea spawnArea = room.getCenterMapPosition().createArea(7, 7);
		MapArea wanderArea = room.mapArea();
		
		for (int x=0;x<amount;x++) {
			MapPosition position = tileSelectionService.selectSpawnTile(map, spawnArea, monsterType.size);
			
			// Returns at the first failed pick, so fewer nests than amount may be placed. Nothing
			// follows the loop, so returning only cuts the nest placement short.
			if (position == null) {
				return;
			}
			
			PlacedMonster monster = new PlacedMonster(monsterType, room, wanderArea, position, true);
			room.monsters.add(monster);
			// Each nest is recorded as occupied in the map context before the next tile is picked.
			map.markOccupied(monsterType, position.x, position.y);
		}
	}
}
