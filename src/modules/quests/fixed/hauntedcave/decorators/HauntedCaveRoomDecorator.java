/*
 * Fills a haunted cave room with a random number of "fayde_immediate" monsters and one chest
 * holding the quest offer's loot item. Each monster gets its own spawn tile from the tile
 * selection service, limited to the room's area. The chest placement tries three sets of limits in
 * turn and stops at the first that succeeds.
 */
package modules.quests.fixed.hauntedcave.decorators;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemStack;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen4.PlacementRequest2;
import dot.mapgen4.PlacementRequestResult;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import modules.quests.fixed.hauntedcave.HauntedCaveQuestOffer;

public class HauntedCaveRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = -4415053819708115914L;
	private final HauntedCaveQuestOffer questOffer;

	public HauntedCaveRoomDecorator(HauntedCaveQuestOffer questOffer) {
		super("haunted_cave");
		this.questOffer = questOffer;
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;

		Monster monsterType = MonsterBank.instance.get("fayde_immediate");
		// Count drawn from Utils.randInt(2, 4). Each loop pass asks the service for a fresh spawn
		// tile.
		int sidekicks = Utils.randInt(2, 4);
		for(int x = 0; x < sidekicks; x++) {
			MapPosition position = tileSelectionService.selectSpawnTile(map, room.mapArea());
			PlacedMonster monster = new PlacedMonster(monsterType, room, room.mapArea(), position, true);
			room.monsters.add(monster);
		}

		// This loot item is the one the item tracking and the turn-in dialog later match by
		// nameOverride.
		placeChest(map, room, this.questOffer.lootItem);
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(40, 14);
	}
	
	/**
	 * Each attempt reserves the space it uses in map.tileReservation, so later placements avoid
	 * the chest.
	 */
	private void placeChest(MapGenContext map, MapRoom room, ItemStack item) {
		MapArea roomArea = room.mapArea();
		
		// try to place the chest with padding on all sides
		PlacementRequestResult result = PlacementRequest2.placeFeature("chest_1_north", item)
				.withAreaRestriction(roomArea)
				.withPadding(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation);
		// First attempt needs one free tile on every side; on success the looser attempts are
		// skipped.
		if(result.isSuccess) return;

		// try with padding only to the south
		result = PlacementRequest2.placeFeature("chest_1_north", item)
				.withAreaRestriction(roomArea)
				.withSouthPadding(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation);
		// Second attempt keeps only the southern tile free.
		if(result.isSuccess) return;

		// try with preferred adjacency
		result = PlacementRequest2.placeFeature("chest_1_north", item)
				.withAreaRestriction(roomArea)
				.withPreferredAdjacency(1)
				.applyTo(map)
				.reserveSpace(map.tileReservation, 1);
		// Third attempt drops padding, asks for preferred adjacency, and reserves with an extra
		// argument of 1.
		if(result.isSuccess) return;
		
		// When all attempts fail, the room has no chest and only this warning is logged.
		Logger.warning("Failed to place the haunted cave chest.");
	}
}
