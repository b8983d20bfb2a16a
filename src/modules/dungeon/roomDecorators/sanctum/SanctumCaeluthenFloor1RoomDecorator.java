/*
 * Builds the first Caeluthen sanctum floor by running one room script for both its size and its
 * layout, then places two adventurer NPCs with dialog keys and localized names inside a shared
 * tent area. The script path appears in both getPreferredSize and _apply, so the reported size
 * matches the built layout only while the two paths are the same. NPC positions are room-relative,
 * while the tent area is built in map coordinates.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.deployment.localization.JavaScanner;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class SanctumCaeluthenFloor1RoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 1L;

	public SanctumCaeluthenFloor1RoomDecorator() {
		super("sanctum_caeluthen_floor1");
	}
	
	@Override
	public MapSize getPreferredSize() {
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/sanctum_caeluthen_floor1.bsh");
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/sanctum_caeluthen_floor1.bsh", map, room);

		// The tent area sits 28, 48 from the room origin and is 8 by 6. For a room at 100, 40 it
		// spans x 128 to 135 and y 88 to 93, and both NPC tiles, 31, 52 and 29, 50 relative to the
		// room, fall inside it.
		MapArea tentArea = new MapArea(room.position.x + 28, room.position.y + 48, 8, 6);
		Monster halmar = MonsterBank.instance.getSafe("adventurer_halmar");
		MapPosition position = new MapPosition(31,52);
		PlacedMonster monster = new PlacedMonster(halmar, room, tentArea, position, false);
		monster.dialogKey = "adventurer_halmar";
		monster.npcType = NpcType.Adventurer;
		String name = JavaScanner.M("Halmar", GameContextService.LocalizationDescription.__description__("Proper personal name of an adventurer NPC encountered in the Caeluthen sanctum.\n"));
		monster.entityName = name;
		monster.entityNameText = LocalizableText.T(name);
		// Each NPC is listed on the map and its tile is marked occupied. The positions are relative
		// to the room, while markOccupied takes map coordinates.
		map.placedMonsters.add(monster);
		// With the room at 100, 40, Halmar's tile is marked at 131, 92.
		map.markOccupied(halmar, (int) room.position.x + position.x, (int) room.position.y + position.y);

		Monster tarn = MonsterBank.instance.getSafe("adventurer_tarn");
		MapPosition position1 = new MapPosition(29,50);
		MapArea firePitArea = new MapArea(room.position.x + 32, room.position.y + 50, 4, 4);
		// Tarn is given the tent area as well, so both adventurers share one wander area.
		PlacedMonster monster1 = new PlacedMonster(tarn, room,tentArea, position1, false);
		monster1.dialogKey = "adventurer_tarn";
		monster1.npcType = NpcType.Adventurer;
		String name1 = JavaScanner.M("Tarn", GameContextService.LocalizationDescription.__description__("Proper personal name of an adventurer NPC encountered in the Caeluthen sanctum.\n"));
		monster1.entityName = name1;
		monster1.entityNameText = LocalizableText.T(name1);
		map.placedMonsters.add(monster1);
		map.markOccupied(tarn, (int) room.position.x + position1.x, (int) room.position.y + position1.y);
	}
}
