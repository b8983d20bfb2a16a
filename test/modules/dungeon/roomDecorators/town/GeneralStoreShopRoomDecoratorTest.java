/*
 * Checks that GeneralStoreShopRoomDecorator never puts furniture over the shopkeeper's tile. The
 * test registers 4 by 1 counters, 1 by 1 furniture, a shop, a 1 by 1 shopkeeper and four empty
 * loot tables, saving each bank's previous entry and restoring it in the finally block. Each of 30
 * runs reserves every tile outside the room with 3, marks the whole map indoors, applies the
 * decorator, and tests every placed feature's rectangle against the first monster's position.
 */
package modules.dungeon.roomDecorators.town;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.TestFeatures;
import dot.mapgen3.events.MapGenContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GeneralStoreShopRoomDecoratorTest {

	/**
	 * Loot table keys that get empty tables for the test and their previous tables back
	 * afterwards.
	 */
	private static final String[] LOOT_TABLES = { "town_bookshelf", "town_cupboard", "town_crate", "town_barrel" };

	@Test
	void noFurnitureIsPlacedOnTheShopkeepersTile() {
		TestFeatures counters = new TestFeatures(4, 1, "shop_counter_south_01", "shop_counter_north_01");
		TestFeatures furniture = new TestFeatures(1, 1, "shop_shelf_01", "shop_shelf_02", "shop_shelf_03", "sign_scales",
				"sign_scales_left", "bookshelf_small_4", "cupboard_1_east", "table1x3_1", "crate", "barrel");
		Shop previousShop = ShopBank.instance.getSafe("generalstore_shop");
		Monster previousKeeper = MonsterBank.instance.getSafe("shopkeeper");
		// Matches LOOT_TABLES by index. A null slot means the key was absent, so restoring removes
		// it.
		LootTable[] previousTables = new LootTable[LOOT_TABLES.length];
		Monster keeper = new Monster();
		keeper.size = new MapSize(1, 1);
		ShopBank.instance.put("generalstore_shop", new Shop());
		MonsterBank.instance.put("shopkeeper", keeper);
		for (int i = 0; i < LOOT_TABLES.length; i++) {
			previousTables[i] = LootTableBank.instance.getSafe(LOOT_TABLES[i]);
			LootTableBank.instance.put(LOOT_TABLES[i], new LootTable());
		}
		try {
			// Without the keeper's tile reserved, a piece lands on it in about one run in three.
			for (int run = 0; run < 30; run++) {
				MapGenContext map = new MapGenContext(20, 20);
				MapRoom room = new MapRoom(5, 5, 7, 6);
				room.doorPosition = new MapPosition(8, 11);
				for (int x = 0; x < 20; x++)
					for (int y = 0; y < 20; y++) {
						map.tileReservation[x][y] = (byte) (room.mapArea().contains(x, y) ? 0 : 3);
						map.isIndoors[x][y] = true;
					}

				GeneralStoreShopRoomDecorator decorator = new GeneralStoreShopRoomDecorator();
				decorator.setNpcIdentity(1, "Keeper", null, null);
				decorator._apply(map, room, new Params());

				MapPosition spot = room.monsters.get(0).position;
				for (PlacedItem placed : room.features) {
					// The spot is covered when it lies in the feature's half-open rectangle: x
					// from position.x up to but not including position.x + width, and likewise for
					// y. A 4 by 1 counter at (6, 8) covers x 6 to 9 on row 8 only.
					boolean covers = spot.x >= placed.position.x && spot.x < placed.position.x + placed.item.width
							&& spot.y >= placed.position.y && spot.y < placed.position.y + placed.item.height;
					assertFalse(covers, placed.item.key + " covers the shopkeeper at " + spot);
				}
			}
		} finally {
			counters.restore();
			furniture.restore();
			if (previousShop == null) ShopBank.instance.remove("generalstore_shop");
			else ShopBank.instance.put("generalstore_shop", previousShop);
			if (previousKeeper == null) MonsterBank.instance.remove("shopkeeper");
			else MonsterBank.instance.put("shopkeeper", previousKeeper);
			for (int i = 0; i < LOOT_TABLES.length; i++) {
				if (previousTables[i] == null) LootTableBank.instance.remove(LOOT_TABLES[i]);
				else LootTableBank.instance.put(LOOT_TABLES[i], previousTables[i]);
			}
		}
	}
}
