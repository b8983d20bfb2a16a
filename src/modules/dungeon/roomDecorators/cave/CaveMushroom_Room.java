/*
 * Puts a single magic_mushroom monster into a cave room as a dialog character. A spawn tile is
 * chosen with padding 4 by the global TileSelectionService, and the monster is built from
 * MonsterBank and given its dialog key and names. It is then added to room.monsters, and its tile
 * and adjacent buffer are reserved on the map. If no tile is found, a warning is logged and the
 * room stays without the mushroom.
 */
package modules.dungeon.roomDecorators.cave;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class CaveMushroom_Room extends RoomDecorator {
	
	private static final long serialVersionUID = -5295927829026726563L;

	public CaveMushroom_Room() {
		super("cave_mushroom");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		int padding = 4;
		
		// selectSpawnTile may return null, which is checked before anything is built or reserved.
		MapPosition spot = tileSelectionService.selectSpawnTile(map, room.mapArea(), padding);

		if (spot == null) {
			Logger.warning("Failed to find a spot for a magic mushroom.");
			return;
		}
		
		Monster monsterType = MonsterBank.instance.get("magic_mushroom");
		
		PlacedMonster monster = new PlacedMonster(monsterType, room, room.mapArea(), spot, true);
		monster.dialogKey = "magic_mushroom";
		monster.npcType = NpcType.None;
		monster.entityName = monsterType.name;
		monster.entityNameText = monsterType.nameText;
		
		room.monsters.add(monster);
		map.markOccupied(monsterType, spot);
		map.reserveAdjacentBuffer(monster);
	}

}
