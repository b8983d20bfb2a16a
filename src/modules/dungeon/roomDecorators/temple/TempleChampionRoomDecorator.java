/*
 * Places a single null_champion in a fixed 6x6 room that sets avoidDoors. The tile selection
 * service picks the spawn tile from the whole room, given the monster's size. The wander area is
 * the room passed through shrink(1).
 */
package modules.dungeon.roomDecorators.temple;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class TempleChampionRoomDecorator extends RoomDecorator {

	private static final long serialVersionUID = -483823055415036517L;

	public TempleChampionRoomDecorator() {
		super("temple_null_champion");
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(6, 6);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		
		// The loop count: with 1, one champion is placed, and raising it draws further spawns from
		// the same area.
		int amount = 1;
		Monster monsterType = MonsterBank.instance.get("null_champion");
		
		MapArea spawnArea = room.mapArea();
		// The wander area is derived from the spawn area, so a spawn tile on the room's outer ring
		// lies outside it.
		MapArea wanderArea = spawnArea.shrink(1);
		
		for(int x = 0; x < amount; x++){			
			MapPosition position = tileSelectionService.selectSpawnTile(map, spawnArea, monsterType.size);			
			PlacedMonster monster = new PlacedMonster(monsterType, room, wanderArea, position, true);
			room.monsters.add(monster);
			// Occupancy is recorded for this monster type at its tile before any later iteration
			// selects a tile.
			map.markOccupied(monsterType, position.x, position.y);			
		}
	}
}
