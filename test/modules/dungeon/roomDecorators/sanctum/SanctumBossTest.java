/*
 * Checks that SanctumBoss never stands its boss on a tile reserved above ReserveTileType.Buffer.
 * Before all tests it registers 1 by 1 features, the two boss monsters, two immediate effects and
 * two loot tables. Every bank write goes through put, which records how to undo it, and removeData
 * replays those records after all tests. The test applies the decorator to a fresh 23 by 23 room
 * 100 times and checks the tile under the first placed monster.
 */
package modules.dungeon.roomDecorators.sanctum;

import dalrovel.Params;
import dalrovel.map.MapSize;
import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.Bank;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import dot.services.tileSelection.TileSelectionService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

class SanctumBossTest {

	private static TestFeatures features;
	/**
	 * Undo actions added by put and run in insertion order by removeData.
	 */
	private static final ArrayList<Runnable> restore = new ArrayList<>();

	@BeforeAll
	static void addData() {
		features = new TestFeatures(1, 1, "cultist_wall_tapestry", "cultist_carpet_00", "cultist_chair_sw", "cultist_column",
				"cultist_column_broken", "cultist_debris_pile_02", "cultist_dining_table", "cultist_wall_shelf_wide_books",
				"darkwood_bookshelf_large_2", "darkwood_crate_broken");
		for (String key : new String[] {"ignited_sovereign", "scoriated_sovereign"}) {
			Monster boss = new Monster();
			boss.key = key;
			boss.size = new MapSize(1, 1);
			put(MonsterBank.instance, key, boss);
		}
		put(ImmediateEffectBank.instance, "remove_influence_from_map", new ImmediateEffect("remove_influence_from_map", null));
		put(ImmediateEffectBank.instance, "mark_map_location_defeated", new ImmediateEffect("mark_map_location_defeated", null));
		put(LootTableBank.instance, "cultist_wall_shelf_wide_books", new LootTable());
		put(LootTableBank.instance, "sanctum_bookshelf_large", new LootTable());
	}

	/**
	 * Reads the current entry, which may be null, then writes the new item. The recorded undo
	 * removes the key when nothing was there before and puts the old item back otherwise.
	 */
	private static <T> void put(Bank<String, T> bank, String key, T item) {
		T previous = bank.getSafe(key);
		bank.put(key, item);
		restore.add(() -> {
			if (previous == null) bank.remove(key);
			else bank.put(key, previous);
		});
	}

	@AfterAll
	static void removeData() {
		features.restore();
		// Every key is put once per bank, so replaying the undo actions in insertion order
		// restores each key's original entry.
		restore.forEach(Runnable::run);
	}

	@Test
	void theBossStandsOnNoWallOrFeature() {
		GameContextService previous = GameContextService.serviceLocator;
		GameContextService service = new GameContextService();
		service.tileSelectionService = new TileSelectionService(service);
		service.entityCreationService = new EntityCreationService(service, null, null, null, null, null);
		try {
			// The boss is drawn in the strip x 13-18, y 3-19, where walls and features later cover 11 of its 102 tiles.
			for (int run = 0; run < 100; run++) {
				MapGenContext map = new MapGenContext(33, 33);
				MapRoom room = new MapRoom(5, 5, 23, 23);
				new SanctumBoss()._apply(map, room, new Params());

				PlacedMonster boss = room.monsters.get(0);
				byte reservation = map.tileReservation[boss.position.x][boss.position.y];
				// A reservation at or below Buffer passes. Any higher value fails, and the message
				// names the type through ReserveTileType.asString.
				assertTrue(reservation <= ReserveTileType.Buffer, "boss tile " + boss.position + " is " + ReserveTileType.asString(reservation));
			}
		} finally {
			GameContextService.serviceLocator = previous;
		}
	}
}
