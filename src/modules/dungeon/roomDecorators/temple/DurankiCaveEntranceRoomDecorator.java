/*
 * Decorates a fixed 15x15 room. It reserves tiles for a large tent and for a downward cave stair
 * at the center, then adds three named adventurer NPCs, each with its own dialog key. Both
 * features are requested before any adventurer is created.
 */
package modules.dungeon.roomDecorators.temple;

import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapSize;

/**
 * Fixed 15x15 room holding a large tent and the main cave stairs leading down: the camp of the
 * adventurers of the oracle quest, who wait here.
 */
public class DurankiCaveEntranceRoomDecorator  extends RoomDecorator {

	private static final long serialVersionUID = -1737509429030981285L;

	public DurankiCaveEntranceRoomDecorator() {
		super("duranki_cave_entrance");
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(15, 15);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {		
		
		// The tent gets no location argument, so its position is left to PlacementRequest's
		// default; it keeps one tile of padding.
		PlacementRequest.placeFeature("large_tent").withPadding(1).applyTo(map.tileReservation, room);		
		
		// The stairs use the Center location on the same reservation grid the tent has already
		// written to.
		PlacementRequest.placeFeature("stairs_down_cave_main").atLocation(PlacementLocation.Center).withPadding(1).applyTo(map.tileReservation, room);		
		
		addAdventurer(map, room, "adventurer_garrick", "duranki_garrick_dialog", "Garrick");
		addAdventurer(map, room, "adventurer_talin", "duranki_talin_dialog", "Talin");
		addAdventurer(map, room, "adventurer_veylo", "duranki_veylo_dialog", "Veylo");
	}
	
	/**
	 * Builds one adventurer from the monster bank entry monsterKey and adds it to the room's
	 * monster list; the three calls in _apply differ only in their keys and names.
	 */
	private void addAdventurer(MapGenContext map, MapRoom room, String monsterKey, String dialogKey, String name) {
		// The whole room is both the wander area and the pool for map.randomValidSpot, so an
		// adventurer may start anywhere in the room.
		PlacedMonster adventurer = new PlacedMonster(MonsterBank.instance.get(monsterKey), room, room.mapArea(), map.randomValidSpot(room.mapArea()), true);
		adventurer.dialogKey = dialogKey;
		adventurer.npcType = NpcType.Adventurer;
		adventurer.entityName = name;
		// entityName keeps the raw name, while entityNameText passes the same string through
		// LocalizableText.T.
		adventurer.entityNameText = LocalizableText.T(name);
		room.monsters.add(adventurer);
	}
}
