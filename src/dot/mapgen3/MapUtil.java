/*
 * Static helpers that map generation uses to shape tile maps: drawing wall rings and inner rooms,
 * laying out, spreading, clumping and linking groups of rooms, painting lakes and forests from
 * simplex noise, placing doors, pits and decorative features, flood-filling regions, and picking
 * spawn tiles. Most methods write straight into the per-tile arrays of a TileMap or MapGenContext,
 * indexed [x][y] and often without bounds checks. The reservation grid, with values such as None,
 * Wall and Reserved, is the shared state that later passes read before they paint. Room layout
 * works on lists of MapRoom whose positions change in place, and placeAndSpread retries a
 * placement and force spread whenever the spreader times out. The small pickers roll Utils random
 * numbers to choose a feature variant, and each noise-based painter seeds a new SimplexNoise from
 * Utils.randLong.
 */
package dot.mapgen3;

import bsh.EvalError;
import bsh.Interpreter;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversationFactory;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.loottable.LootTableBank;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.fieldofview.FieldOfView;
import dot.gui.tileselection.SelectionTarget;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.loading.loaders.worldmap.IHasPosition;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.CaveInNorthEast_Placeable_FeaturePattern;
import dot.mapgen3.patterns.CaveInSouthWest_Placeable_FeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.HasFactionShop;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;
import dot.mapgen3.tools.HallwayExpander;
import dot.mapgen3.tools.RoomClumper;
import dot.mapgen3.tools.RoomDropper;
import dot.mapgen3.tools.RoomForceSpreader;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen4.FeatureSpaceReserver;
import dot.pathfinding.PathFinderService;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;
import dot.tilemap.WalkableMap;

import dalrovel.FileUtils;
import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;
import dalrovel.physics.Vector2D;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.keepers.KeepersBakeryRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersClericRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersEnchanterRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersGuildHouseRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersHealerRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersRobesRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersStaffsmithRoomDecorator;
import modules.dungeon.roomDecorators.keepers.KeepersTraderRoomDecorator;
import modules.dungeon.roomDecorators.sagohai.SagohaiHouseRoomDecorator;
import modules.dungeon.roomDecorators.town.ApothecaryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.ArcheryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BakeryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithArmoryShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithBladesShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithBludgeonsShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BlacksmithShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BookShopRoomDecorator;
import modules.dungeon.roomDecorators.town.BotanyShopRoomDecorator;
import modules.dungeon.roomDecorators.town.ButcherShopRoomDecorator;
import modules.dungeon.roomDecorators.town.ClothingShopRoomDecorator;
import modules.dungeon.roomDecorators.town.FightmasterShopRoomDecorator;
import modules.dungeon.roomDecorators.town.GeneralStoreShopRoomDecorator;
import modules.dungeon.roomDecorators.town.GovernorHouseRoomDecorator;
import modules.dungeon.roomDecorators.town.GrocerShopRoomDecorator;
import modules.dungeon.roomDecorators.town.MarketplaceShopRoomDecorator;
import modules.dungeon.roomDecorators.town.MedicineShopRoomDecorator;
import modules.dungeon.roomDecorators.town.PotionShopRoomDecorator;
import modules.dungeon.roomDecorators.town.VarietyShopRoomDecorator;
import modules.dungeon.roomDecorators.town.special.CollectorHouseRoomDecorator;

/**
 * Every member is static and the class keeps no fields, so the only state involved is whatever
 * map, room list or bank the caller passes in.
 */
public class MapUtil {
	/**
	 * Draws a ring of walls centred on the area's centre. Offsets run from -checkSize to
	 * checkSize, and a tile becomes wall when its distance from the centre exceeds checkSize - 1,
	 * so only the outer band of the disc is walled. If Utils.half(10) is 5, checkSize is 4 and
	 * tiles farther than 3 from the centre are walled. No bounds test is made, so the whole square
	 * must fit inside the reservation array.
	 */
	public static void circleRoom2(MapGenContext map, MapArea area, int size) {
		MapPosition center = area.getCenter();
		double checkSize = Math.floor(Utils.half(size)) - 1;
		for (double x = -checkSize; x <= checkSize; x += 1) {
			for (double y = -checkSize; y <= checkSize; y += 1) {
				MapPosition position = new MapPosition(center.x + x, center.y + y);
				// A tile already holding a positive reservation keeps it, and the ring just has a
				// gap there instead of overwriting what was reserved earlier.
				if (map.tileReservation[position.x][position.y] > 0) {
					continue;
				}
				double distance = position.distanceTo(center);
				if (distance > checkSize - 1) {
					map.addWall(position.x, position.y);
				}
			}
		}
	}

	/**
	 * Uses the same ring rule as circleRoom2, but the centre comes from the area's width and
	 * height alone, so the positions are offsets from the area's corner. They are collected and
	 * handed to tryAddWalls together with the area instead of being written tile by tile, and no
	 * reservation test is made here.
	 */
	public static void circleRoom(MapGenContext map, MapArea area, int size) {
		int centerX = Utils.half(area.size.width) - 1;
		int centerY = Utils.half(area.size.height) - 1;
		MapPosition center = new MapPosition(centerX, centerY);
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();
		double checkSize = Math.floor(Utils.half(size)) - 1;
		for (double x = -checkSize; x <= checkSize; x += 1) {
			for (double y = -checkSize; y <= checkSize; y += 1) {
				MapPosition position = new MapPosition(center.x + x, center.y + y);
				double distance = position.distanceTo(center);
				if (distance > checkSize - 1) {
					wallTiles.add(position);
				}
			}
		}
		map.tryAddWalls(area, wallTiles);
	}

	//Create a circle room of a certain size, returning an area which is inside the form
	public static MapArea circleRoom(
		MapGenContext map,
		MapRoom room,
		boolean northDoor,
		boolean southDoor,
		boolean eastDoor,
		boolean westDoor
	) {
		// The centre is again local to the room. The radius is half of width minus 4, and only
		// tiles whose distance from the centre lies strictly between size - 3 and size are walled,
		// which gives a band about two tiles thick. For a width of 14 the value is 10 before
		// halving, so if Utils.half(10) is 5, tiles at distances between 2 and 5 are walled.
		int centerX = Utils.half(room.size.width) - 1;
		int centerY = Utils.half(room.size.height) - 1;
		MapPosition center = new MapPosition(centerX, centerY);
		ArrayList<MapPosition> wallTiles = new ArrayList<MapPosition>();

		int size = room.size.width - 4;
		size = (int) Math.floor(Utils.half(size));
		int checkSize = Utils.half(room.size.width);
		for (int x = -checkSize; x <= checkSize; ++x) {
			for (int y = -checkSize; y <= checkSize; ++y) {
				MapPosition position = new MapPosition(center.x + x, center.y + y);
				// Each door flag keeps one half-axis through the centre free of wall, which leaves
				// a one-tile opening through the ring. northDoor clears the column with y < 0,
				// southDoor the column with y > 0, eastDoor the row with x < 0 and westDoor the
				// row with x > 0.
				if (northDoor && x == 0 && y < 0) {
					continue;
				}
				if (southDoor && x == 0 && y > 0) {
					continue;
				}
				if (eastDoor && y == 0 && x < 0) {
					continue;
				}
				if (westDoor && y == 0 && x > 0) {
					continue;
				}
				double distance = position.distanceTo(center);
				if (distance < size && distance > size - 3) {
					wallTiles.add(position);
				}
			}
		}
		map.tryAddWalls(room, wallTiles);
		// The returned square spans size tiles each way from the room-local centre and is then
		// passed through expand(-4). With size 5 it starts as a 10 by 10 square before that call.
		MapArea centerArea = new MapArea(centerX - size, centerY - size, size * 2, size * 2);
		return centerArea.expand(-4);
	}

	/**
	 * Runs a BeanShell room script against the given map and room. With
	 * GameSettings.devScriptLoading set, the file is read through readLocalFile, otherwise through
	 * readFile. The script is evaluated with ';execute()' appended, so it must define an execute()
	 * method that uses the variables map and room bound just before.
	 */
	public static void executeRoomScript(String file, MapGenContext map, MapRoom room) {
		String script = "";
		if (GameSettings.devScriptLoading) {
			script = FileUtils.readLocalFile(file);
		} else {
			script = FileUtils.readFile(file);
		}
		Interpreter interpreter = new Interpreter();
		try {
			interpreter.set("map", map);
			interpreter.set("room", room);
			// Binding must happen before eval, because the appended execute() call runs in the
			// same evaluation and expects map and room to exist already.
			interpreter.eval(script + ";execute()");
		} catch (EvalError evalError) {
			evalError.printStackTrace();
			Logger.warning("Failed to execute room script '" + file + "'.");
		}
	}

	/**
	 * Evaluates the script with ';var size = getSize()' appended and reads that variable back, so
	 * the script must define getSize() returning a MapSize. No map or room is bound here, so
	 * getSize cannot depend on them.
	 */
	public static MapSize executeRoomScriptGetSize(String file) {
		String script = "";
		if (GameSettings.devScriptLoading) {
			script = FileUtils.readLocalFile(file);
		} else {
			script = FileUtils.readFile(file);
		}
		Interpreter interpreter = new Interpreter();
		try {
			interpreter.eval(script + ";var size = getSize()");
			return (MapSize) interpreter.get("size");
		} catch (EvalError evalError) {
			evalError.printStackTrace();
			Logger.warning("Failed to execute room script '" + file + "' to get size.");
			return new MapSize(7, 7);
		}
	}

	/**
	 * Marks the one-tile border ring of the room as Wall in the reservation grid. A tile is in the
	 * ring when it lies in the room's x1..x2 and y1..y2 range but outside
	 * room.mapArea().shrink(1). If shrink(1) trims one tile per side, a 6 by 5 room has 6 + 6 + 3
	 * + 3 = 18 ring tiles.
	 */
	public static void addRoomInsideWalls(MapGenContext map, MapRoom room) {
		byte[][] tileReservation = map.tileReservation;
		MapArea centerArea = room.mapArea().shrink(1);
		for (int x = (int) room.x1(); x < room.x2(); x++) {
			final int xCo = x;
			for (int y = (int) room.y1(); y < room.y2(); y++) {
				final int yCo = y;
				if (centerArea.contains(xCo, yCo)) {
					continue;
				}
				// Only unreserved tiles change, so doors or other reservations already on the
				// border survive. Reserve those before calling this.
				if (tileReservation[xCo][yCo] != ReserveTileType.None) {
					continue;
				}
				tileReservation[xCo][yCo] = ReserveTileType.Wall;
			}
		}
	}

	/**
	 * Tests the row directly below the room, at y equal to the room's top plus its height, and
	 * returns true only when every tested tile has a nonzero wallDisplayType. The first and last
	 * columns are skipped, so for a room 8 wide the six tiles at offsets 1 to 6 are read.
	 */
	public static boolean isSouthClear(TileMap map, MapRoom room) {
		int y = (int) room.position.y + room.size.height;
		for (int x = 1; x < room.size.width - 1; x++) {
			if (map.wallDisplayType[(int) room.position.x + x][y] == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same test on the row just above the room.
	 */
	public static boolean isNorthClear(TileMap map, MapRoom room) {
		int y = (int) room.position.y - 1;
		for (int x = 1; x < room.size.width - 1; x++) {
			if (map.wallDisplayType[(int) room.position.x + x][y] == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same test on the column just right of the room, skipping its top and bottom rows.
	 */
	public static boolean isEastClear(TileMap map, MapRoom room) {
		int x = (int) room.position.x + room.size.width;
		for (int y = 1; y < room.size.height - 1; y++) {
			if (map.wallDisplayType[x][(int) room.position.y + y] == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same test on the column just left of the room.
	 */
	public static boolean isWestClear(TileMap map, MapRoom room) {
		int x = (int) room.position.x - 1;
		for (int y = 1; y < room.size.height - 1; y++) {
			if (map.wallDisplayType[x][(int) room.position.y + y] == 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks one of the two large darkwood bookshelf keys from a roll of 2 or 3. The default arm
	 * returns the same key as case 2.
	 */
	public static String getRandomLargeDarkwoodBookshelf() {
		int roll = Utils.randInt(2, 3);
		String s;
		switch (roll) {
			case 2:
				s = "darkwood_bookshelf_large_2";
				break;
			case 3:
				s = "darkwood_bookshelf_large_3";
				break;
			default:
				s = "darkwood_bookshelf_large_2";
				break;
		}
		return s;
	}

	/**
	 * Same two-way pick for the plain large bookshelf keys.
	 */
	public static String getRandomLargeBookshelf() {
		int roll = Utils.randInt(2, 3);
		String s;
		switch (roll) {
			case 2:
				s = "bookshelf_large_2";
				break;
			case 3:
				s = "bookshelf_large_3";
				break;
			default:
				s = "bookshelf_large_2";
				break;
		}
		return s;
	}

	/**
	 * Rolls 2 to 6 and maps 4, 5 and 6 to bookshelf_small_3, _4 and _5. Rolls 2 and 3 both reach
	 * the default, so if randInt includes both ends, bookshelf_small_2 comes up 2 times in 5 and
	 * each other variant 1 time in 5.
	 */
	public static PlaceableFeature getRandomSmallBookshelf2() {
		int roll = Utils.randInt(2, 6);
		switch (roll) {
			case 4:
				return new PlaceableFeature(Feature.get("bookshelf_small_3"));
			case 5:
				return new PlaceableFeature(Feature.get("bookshelf_small_4"));
			case 6:
				return new PlaceableFeature(Feature.get("bookshelf_small_5"));
			default:
				return new PlaceableFeature(Feature.get("bookshelf_small_2"));
		}
	}

	/**
	 * Rolls 4 to 6, so only variants 3, 4 and 5 are possible, and variant 2 never appears. Roll 4
	 * reaches the default and gives variant 3.
	 */
	public static Feature getRandomSmallBookshelfLoot() {
		int roll = Utils.randInt(4, 6);
		switch (roll) {
			case 5:
				return Feature.get("bookshelf_small_4");
			case 6:
				return Feature.get("bookshelf_small_5");
			default:
				return Feature.get("bookshelf_small_3");
		}
	}

	/**
	 * Returns the darkwood key for variants 3 to 5, with roll 4 giving variant 3 through the
	 * default.
	 */
	public static String getRandomSmallDarkwoodBookshelfStr() {
		int roll = Utils.randInt(4, 6);
		switch (roll) {
			case 5:
				return "darkwood_bookshelf_small_4";
			case 6:
				return "darkwood_bookshelf_small_5";
			default:
				return "darkwood_bookshelf_small_3";
		}
	}

	/**
	 * Feature form of the same three-way darkwood pick.
	 */
	public static Feature getRandomSmallDarkwoodBookshelfLoot() {
		int roll = Utils.randInt(4, 6);
		switch (roll) {
			case 5:
				return Feature.get("darkwood_bookshelf_small_4");
			case 6:
				return Feature.get("darkwood_bookshelf_small_5");
			default:
				return Feature.get("darkwood_bookshelf_small_3");
		}
	}

	/**
	 * Darkwood counterpart of the 2-to-6 roll, where variant 2 takes rolls 2 and 3 through the
	 * default.
	 */
	public static Feature getRandomSmallDarkwoodBookshelf() {
		int roll = Utils.randInt(2, 6);
		switch (roll) {
			case 4:
				return Feature.get("darkwood_bookshelf_small_3");
			case 5:
				return Feature.get("darkwood_bookshelf_small_4");
			case 6:
				return Feature.get("darkwood_bookshelf_small_5");
			default:
				return Feature.get("darkwood_bookshelf_small_2");
		}
	}

	/**
	 * Same weighting as getRandomSmallBookshelf2, returning the bare Feature with no
	 * PlaceableFeature wrapper.
	 */
	public static Feature getRandomSmallBookshelf() {
		int roll = Utils.randInt(2, 6);
		switch (roll) {
			case 4:
				return Feature.get("bookshelf_small_3");
			case 5:
				return Feature.get("bookshelf_small_4");
			case 6:
				return Feature.get("bookshelf_small_5");
			default:
				return Feature.get("bookshelf_small_2");
		}
	}

	/**
	 * Returns an empty clothesline when randDouble is below 0.35 and a full one otherwise, about
	 * 35 and 65 percent for a uniform roll.
	 */
	public static PlaceableFeature getClothesLine() {
		double roll = Utils.randDouble();
		if (roll < 0.35) {
			return new PlaceableFeature(Feature.get("clothesline_empty"));
		} else {
			return new PlaceableFeature(Feature.get("clothesline_full"));
		}
	}

	/**
	 * Three potted plant variants, split at 0.35 and 0.7 for shares of 35, 35 and 30 percent.
	 */
	public static PlaceableFeature getPottedPlant() {
		double roll = Utils.randDouble();
		if (roll < 0.35) {
			return new PlaceableFeature(Feature.get("plantpot_01"));
		} else if (roll < 0.7) {
			return new PlaceableFeature(Feature.get("plantpot_02"));
		} else {
			return new PlaceableFeature(Feature.get("plantpot_03"));
		}
	}

	/**
	 * Cactus variants split at 0.32 and 0.75, for shares of 32, 43 and 25 percent.
	 */
	public static PlaceableFeature getCactus() {
		double roll = Utils.randDouble();
		if (roll < 0.32) {
			return new PlaceableFeature(Feature.get("desert_cactus_01"));
		} else if (roll < 0.75) {
			return new PlaceableFeature(Feature.get("desert_cactus_02"));
		} else {
			return new PlaceableFeature(Feature.get("desert_cactus_03"));
		}
	}

	/**
	 * When Utils.roll(0.7) succeeds, this returns the intact crate with the 'crate' loot table
	 * attached. Otherwise the broken crate is built with no loot table, so addItem, which looks
	 * only at features with a loot table, never picks it.
	 */
	public static PlaceableFeature getPossiblyBrokenCrate() {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("crate"), LootTableBank.instance.get("crate"));
		} else {
			return new PlaceableFeature(Feature.get("crate_broken"));
		}
	}

	/**
	 * Same 70/30 split for a barrel, using the 'kitchen_barrel' loot table when the barrel is
	 * intact.
	 */
	public static Placeable getPossiblyBrokenKitchenBarrel() {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("barrel"), LootTableBank.instance.get("kitchen_barrel"));
		} else {
			return new PlaceableFeature(Feature.get("barrel_broken"));
		}
	}

	/**
	 * Returns a wall hook with robes 60 percent of the time and an empty hook otherwise. Neither
	 * carries loot.
	 */
	public static PlaceableFeature getPossiblyEmptyWallHook() {
		if (Utils.roll(0.6)) {
			return new PlaceableFeature(Feature.get("cultist_wall_hook_robes"));
		} else {
			return new PlaceableFeature(Feature.get("cultist_wall_hook_empty"));
		}
	}

	/**
	 * Crate pick with a caller-chosen loot table key, which is looked up in LootTableBank only on
	 * the intact branch.
	 */
	public static PlaceableFeature getPossiblyBrokenCrate(String lootTable) {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("crate"), LootTableBank.instance.get(lootTable));
		} else {
			return new PlaceableFeature(Feature.get("crate_broken"));
		}
	}

	/**
	 * Darkwood version of the same 70/30 crate pick.
	 */
	public static PlaceableFeature getPossiblyBrokenDarkwoodCrate(String lootTable) {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("darkwood_crate"), LootTableBank.instance.get(lootTable));
		} else {
			return new PlaceableFeature(Feature.get("darkwood_crate_broken"));
		}
	}

	/**
	 * Draws a walled rectangle inset by padding inside the room, with exactly one door on a
	 * randomly chosen side. The method returns the area enclosed by that wall.
	 */
	public static MapArea addInnerRoom(MapGenContext map, MapRoom room, int padding) {
		int roomX = (int) room.position.x;
		int roomY = (int) room.position.y;
		int roomWidth = room.size.width;
		int roomHeight = room.size.height;
		ArrayList<MapPosition> possibleDoors = new ArrayList<>();
		// Each inner wall gets one door candidate. The west and east candidates get a random row
		// and the north and south ones a random column, offset between 1 and dim - 2*padding - 1
		// from the inner corner, so the door never lands on a corner. Each side must be longer
		// than 2*padding + 1 for these ranges to hold a value.
		possibleDoors.add(new MapPosition(roomX + padding, roomY + padding + Utils.randInt(1, roomHeight - padding - padding - 1)));
		possibleDoors.add(new MapPosition(roomX + roomWidth - padding, roomY + padding + Utils.randInt(1, roomHeight - padding - padding - 1)));
		possibleDoors.add(new MapPosition(roomX + padding + Utils.randInt(1, roomWidth - padding - padding - 1), roomY + padding));
		possibleDoors.add(new MapPosition(roomX + padding + Utils.randInt(1, roomWidth - padding - padding - 1), roomY + roomHeight - padding));
		MapPosition door = Utils.randomItem(possibleDoors);
		// Wall rows run from offset padding to width - padding inclusive, top and bottom, and the
		// column loop does the same for height, so the corners are drawn twice. For a 12 by 10
		// room with padding 2, walls sit on rows 2 and 8 and columns 2 and 10, and the door is the
		// only gap.
		for (int x = padding; x <= room.size.width - padding; x++) {
			MapPosition wall = new MapPosition(roomX + x, roomY + padding);
			if (!wall.equals(door)) {
				map.addWall(wall.x, wall.y);
			}
			wall = new MapPosition(roomX + x, roomY + roomHeight - padding);
			if (!wall.equals(door)) {
				map.addWall(wall.x, wall.y);
			}
		}
		for (int y = padding; y <= room.size.height - padding; y++) {
			MapPosition wall = new MapPosition(roomX + padding, roomY + y);
			if (!wall.equals(door)) {
				map.addWall(wall.x, wall.y);
			}
			wall = new MapPosition(roomX + roomWidth - padding, roomY + y);
			if (!wall.equals(door)) {
				map.addWall(wall.x, wall.y);
			}
		}
		map.addDoor(door);
		// The door tile is reserved after addDoor. Passes such as makeLake and circleRoom2 skip
		// reserved tiles, so they leave the door alone.
		map.tileReservation[door.x][door.y] = ReserveTileType.Reserved;
		// The returned area starts on the top-left inner wall tile and spans width - 2*padding by
		// height - 2*padding, which is 8 by 6 in the example above.
		return new MapArea(
			roomX + padding,
			roomY + padding,
			room.size.width - padding - padding,
			room.size.height - padding - padding
		);
	}

	/**
	 * Darkwood barrel: intact with the given loot table 70 percent of the time, and broken without
	 * loot otherwise.
	 */
	public static PlaceableFeature getPossiblyBrokenDarkwoodBarrel(String lootTable) {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("darkwood_barrel"), LootTableBank.instance.get(lootTable));
		} else {
			return new PlaceableFeature(Feature.get("darkwood_barrel_broken"));
		}
	}

	/**
	 * Plain barrel with a loot table chosen by the caller.
	 */
	public static PlaceableFeature getPossiblyBrokenBarrel(String lootTable) {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("barrel"), LootTableBank.instance.get(lootTable));
		} else {
			return new PlaceableFeature(Feature.get("barrel_broken"));
		}
	}

	/**
	 * Plain barrel using the 'barrel' loot table key.
	 */
	public static PlaceableFeature getPossiblyBrokenBarrel() {
		if (Utils.roll(0.7)) {
			return new PlaceableFeature(Feature.get("barrel"), LootTableBank.instance.get("barrel"));
		} else {
			return new PlaceableFeature(Feature.get("barrel_broken"));
		}
	}

	/**
	 * Finds the walkable tile around a rectangular target that position can reach by the shortest
	 * weighted path. goalPosition is the target's top-left tile and targetWidth by targetHeight is
	 * its size.
	 */
	public static MapPosition getClosestNearbyTile(
			TileMap tileMap,
			MapPosition position,
			MapPosition goalPosition,
			int targetWidth,
			int targetHeight,
			boolean corners,
			boolean openDoors
	) {
		// With corners, the rows run from -1 to targetWidth and include the diagonal corner tiles.
		// Without them they run from 0 to targetWidth - 1 and touch only the sides. For a 2 by 1
		// target at (5,5) without corners, the candidates are (5,4), (6,4), (5,6), (6,6), (4,5)
		// and (7,5), each kept only if walkable.
		int start = -1;
		int end = targetWidth;
		if (!corners) {
			++start;
			--end;
		}
		ArrayList<MapPosition> checkTiles = new ArrayList<>();
		for (int x = start - 0; x <= end; ++x) {
			MapPosition nearbyTile = goalPosition.shift(x, -1);
			if (tileMap.isWalkable(nearbyTile.x, nearbyTile.y)) {
				checkTiles.add(new MapPosition(nearbyTile.x, nearbyTile.y));
			}
			nearbyTile = goalPosition.shift(x, targetHeight);
			if (tileMap.isWalkable(nearbyTile.x, nearbyTile.y)) {
				checkTiles.add(new MapPosition(nearbyTile.x, nearbyTile.y));
			}
		}
		start = -1;
		end = targetHeight;
		if (!corners) {
			++start;
			--end;
		}
		for (int y = start - 0; y <= end; ++y) {
			MapPosition nearbyTile = goalPosition.shift(-1, y);
			if (tileMap.isWalkable(nearbyTile.x, nearbyTile.y)) {
				checkTiles.add(new MapPosition(nearbyTile.x, nearbyTile.y));
			}
			nearbyTile = goalPosition.shift(targetWidth, y);
			if (tileMap.isWalkable(nearbyTile.x, nearbyTile.y)) {
				checkTiles.add(new MapPosition(nearbyTile.x, nearbyTile.y));
			}
		}
		// Each candidate is reached with a 1 by 1 path search that includes occupied tiles and
		// passes 20 as its last argument. Candidates with no path are skipped, and the lowest
		// weighted length wins, with ties keeping the earlier candidate. Null is returned when no
		// candidate has a path.
		double bestDistance = Double.MAX_VALUE;
		MapPosition bestSquare = null;
		PathFinderService pathFinderService = GameContextService.serviceLocator.pathFinderService;
		MapSize size = new MapSize(1, 1);
		for (MapPosition checkTile : checkTiles) {
			Path path = pathFinderService.createPathIncludeOccupied(tileMap, position, checkTile, size, openDoors, false, 20);
			if (path == null) {
				continue;
			}
			double distance = getPathDistance(path);
			if (distance < bestDistance) {
				bestDistance = distance;
				bestSquare = checkTile;
			}
		}
		return bestSquare;
	}

	/**
	 * Entity form of the search. It uses each entity's map position and the target's spatial size,
	 * truncated to whole tiles, as the rectangle to walk around.
	 */
	public static MapPosition getClosestNearbyTile(
			TileMap tileMap,
			Entity entity,
			Entity target,
			boolean allowCorners,
			boolean openDoors
	) {
		MapPosition position = entity.getMapPosition();
		MapPosition goalPosition = target.getMapPosition();
		int height = (int) target.mapSpatialComponent.size.y;
		int width = (int) target.mapSpatialComponent.size.x;
		return MapUtil.getClosestNearbyTile(
			tileMap,
			position,
			goalPosition,
			width,
			height,
			allowCorners,
			openDoors
		);
	}

	/**
	 * Weighs a path by its steps: a step that changes both x and y counts 1.1, and any other step
	 * counts 1. A five-tile path with one diagonal move scores 1.1 + 1 + 1 + 1 = 4.1. A path of
	 * length 0 or less scores 0, and so does a single-tile path, since it has no step.
	 */
	private static double getPathDistance(Path path) {
		int length = path.getLength();
		if (length <= 0) {
			return 0;
		}
		double distance = 0.0;
		Path.Step previousStep = path.getStep(0);
		for (int x = 1; x < length; ++x) {
			Path.Step currentStep = path.getStep(x);
			if (previousStep.getX() != currentStep.getX() && previousStep.getY() != currentStep.getY()) {
				distance += 1.1;
			} else {
				++distance;
			}
			previousStep = currentStep;
		}
		return distance;
	}

	/**
	 * Paints an irregular body of waterId over the area, using simplex noise sampled at 0.06 per
	 * tile with a fresh random seed on each call. Tiles outside the map, already reserved, or
	 * styled as room padding are left alone. Each painted tile is also reserved and blocked, so
	 * later reservation-aware passes treat it as taken.
	 */
	public static void makeLake(MapGenContext map, MapArea area, byte waterId) {
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		MapPosition center = area.getCenter();
		double wallCheck = 5;
		for (int x = area.x1(); x < area.x2(); ++x) {
			for (int y = area.y1(); y < area.y2(); ++y) {
				if (!map.isInBounds(x, y)) {
					continue;
				}
				if (map.tileReservation[x][y] != ReserveTileType.None) {
					continue;
				}
				if (map.floorStyle[x][y] == FloorStyle.MapGen_RoomPadding.value) {
					continue;
				}
				// distance is how many tiles this tile lies from the nearest area edge. Rows and
				// columns are measured separately and the smaller value is kept.
				int distanceX = Math.min(x - area.x1(), area.x2() - x);
				int distanceY = Math.min(y - area.y1(), area.y2() - y);
				int distance = Math.min(distanceX, distanceY);
				// Water needs noise above compare. The base of -0.4 lets much of the interior
				// flood. Within 5 tiles of an edge the threshold rises by (1 - d/4) * 1.25: at d =
				// 0 it is 0.85, at d = 2 it is 0.225, and at d = 4 it is back to -0.4, so the
				// shore tends to pull away from the area's border.
				double compare = -0.4;
				if (distance < wallCheck) {
					compare += (1 - distance / 4.0) * 1.25;
				}
				if (noise.noise(x * 0.06, y * 0.06) <= compare) {
					continue;
				}
				map.floorStyle[x][y] = waterId;
				map.tileReservation[x][y] = ReserveTileType.Reserved;
				map.isBlocked[x][y] = true;
			}
		}
	}

	/**
	 * Builds a per-tile neighbour mask for a boolean grid, one bit per neighbour, using
	 * getBooleanJunction. width and height only bound the loop, so they should match the array's
	 * dimensions.
	 */
	public static short[][] calculateBooleanJunctions(boolean[][] values, int width, int height) {
		short[][] junctions = new short[width][height];
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				junctions[x][y] = MapUtil.getBooleanJunction(values, x, y);
			}
		}
		return junctions;
	}

	/**
	 * Bit weights go round from (x-1, y-1) = 1 through (x, y-1) = 2, (x+1, y-1) = 4, (x+1, y) = 8,
	 * (x+1, y+1) = 16, (x, y+1) = 32 and (x-1, y+1) = 64, ending at (x-1, y) = 128. A tile whose
	 * only true neighbours are (x+1, y) and (x, y+1) gets 8 + 32 = 40, and all eight together give
	 * 255.
	 */
	private static short getBooleanJunction(boolean[][] values, int x, int y) {
		short junction = 0;
		if (MapUtil.isTrue(values, x - 1, y - 1)) {
			++junction;
		}
		if (MapUtil.isTrue(values, x, y - 1)) {
			junction += 2;
		}
		if (MapUtil.isTrue(values, x + 1, y - 1)) {
			junction += 4;
		}
		if (MapUtil.isTrue(values, x + 1, y)) {
			junction += 8;
		}
		if (MapUtil.isTrue(values, x + 1, y + 1)) {
			junction += 16;
		}
		if (MapUtil.isTrue(values, x, y + 1)) {
			junction += 32;
		}
		if (MapUtil.isTrue(values, x - 1, y + 1)) {
			junction += 64;
		}
		if (MapUtil.isTrue(values, x - 1, y)) {
			junction += 128;
		}
		return junction;
	}

	/**
	 * Out-of-range coordinates read as false, so edge tiles get masks as if the grid were
	 * surrounded by false. The y limit comes from the first column, so the array must be
	 * rectangular.
	 */
	private static boolean isTrue(boolean[][] roads, int x, int y) {
		if (x < 0) {
			return false;
		}
		if (x >= roads.length) {
			return false;
		}
		if (y < 0) {
			return false;
		}
		if (y >= roads[0].length) {
			return false;
		}
		return roads[x][y];
	}

	/**
	 * These overloads forward with skipChance 0, so every grid point that passes the bounds checks
	 * gets a pillar.
	 */
	public static void addPillars(MapGenContext map, MapRoom room, int padding, int between, int size, int variance) {
		MapUtil.addPillars(map, room.mapArea(), padding, between, size, variance, 0);
	}

	public static void addPillars(MapGenContext map, MapArea area, int padding, int between, int size, int variance) {
		MapUtil.addPillars(map, area, padding, between, size, variance, 0);
	}

	public static void addPillars(
			MapGenContext map,
			MapRoom room,
			int padding,
			int between,
			int size,
			int variance,
			double skipChance
	) {
		MapUtil.addPillars(map, room.mapArea(), padding, between, size, variance, skipChance);
	}

	/**
	 * Sets floorStyle over a width by height block starting at (xStart, yStart). With isBlocked,
	 * the same tiles are also blocked and reserved. Without it, only the floor changes and the
	 * existing blocking and reservations stay. Nothing is bounds-checked.
	 */
	public static void placeTile(MapGenContext map, int xStart, int yStart, int width, int height, byte tileType, boolean isBlocked) {
		if (isBlocked) {
			for (int x = xStart; x < xStart + width; ++x) {
				for (int y = yStart; y < yStart + height; ++y) {
					map.floorStyle[x][y] = tileType;
					map.isBlocked[x][y] = true;
					map.tileReservation[x][y] = ReserveTileType.Reserved;
				}
			}
			return;
		}
		for (int x = xStart; x < xStart + width; ++x) {
			for (int y = yStart; y < yStart + height; ++y) {
				map.floorStyle[x][y] = tileType;
			}
		}
	}

	/**
	 * Places size by size wall blocks on a grid inside the area. Grid points start padding tiles
	 * in from the area's top-left, step by between until padding tiles short of the far edge, and
	 * are each jittered by up to variance either way.
	 */
	public static void addPillars(
			MapGenContext map,
			MapArea area,
			int padding,
			int between,
			int size,
			int variance,
			double skipChance
	) {
		int xStart = area.x1() + padding;
		int xEnd = area.x2() - padding;
		int yStart = area.y1() + padding;
		int yEnd = area.y2() - padding;
		// xMax and yMax are the last start coordinates that keep a whole pillar inside the padded
		// area. A jitter that pushes past them drops that pillar instead of moving it. For an area
		// from x 10 to 30 with padding 2, between 6 and size 2, x takes the values 12, 18 and 24,
		// and xMax is 26.
		int xMax = area.x2() - padding - size;
		int yMax = area.y2() - padding - size;
		for (int x = xStart; x <= xEnd; x += between) {
			for (int y = yStart; y <= yEnd; y += between) {
				int xAt = x + Utils.randInt(-variance, variance);
				if (xAt > xMax) {
					continue;
				}
				// A jittered coordinate below padding is raised to padding.
				if (xAt < padding) {
					xAt = padding;
				}
				int yAt = y + Utils.randInt(-variance, variance);
				if (yAt > yMax) {
					continue;
				}
				if (yAt < padding) {
					yAt = padding;
				}
				// skipChance is rolled after the position checks, so it thins out only the pillars
				// that would otherwise be placed.
				if (Utils.roll(skipChance)) {
					continue;
				}
				map.setWall(xAt, yAt, size, size);
			}
		}
	}

	/**
	 * Picks at most one location per gridSize by gridSize cell of the valid-tile grid, scanning
	 * cells column by column. gridSize is raised to 2 when smaller. The finder is built once over
	 * validTiles and restricted to each cell in turn, and after each hit blockNearbySpace receives
	 * validTiles, the position and blockRadius. A 100 by 60 grid with gridSize 10 has 60 cells, so
	 * at most 60 positions come back.
	 */
	public static ArrayList<MapPosition> getValidLocationsUsingGrid(
			boolean[][] validTiles,
			int gridSize,
			int blockRadius
	) {
		if (gridSize < 2) {
			gridSize = 2;
		}
		int width = validTiles.length;
		int height = validTiles[0].length;
		StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
		ArrayList<MapPosition> positions = new ArrayList<>();
		for (int x = 0; x < width; x += gridSize) {
			for (int y = 0; y < height; y += gridSize) {
				MapArea area = new MapArea(x, y, gridSize, gridSize);
				locationFinder.restrictArea(area);
				MapPosition position = locationFinder.getPosition();
				if (position == null) {
					continue;
				}
				WorldMapUtil.blockNearbySpace(validTiles, position, blockRadius);
				positions.add(position);
			}
		}
		return positions;
	}

	/**
	 * Hands the rooms to RoomDropper.radiusPlacement, using the area's width as the radius.
	 */
	public static void placeRooms(MapArea area, ArrayList<MapRoom> rooms) {
		RoomDropper roomDropper = new RoomDropper();
		int radius = area.size.width;
		roomDropper.radiusPlacement(area, radius, rooms);
	}

	/**
	 * Returns every room in the list that check intersects, in list order. The input list is not
	 * changed.
	 */
	public static ArrayList<MapRoom> getIntersections(ArrayList<MapRoom> rooms, MapRoom check) {
		ArrayList<MapRoom> collisions = new ArrayList<>();
		for (MapRoom room : rooms) {
			if (check.intersects(room)) {
				collisions.add(room);
			}
		}
		return collisions;
	}

	/**
	 * Runs a fresh RoomForceSpreader over the rooms with its minSpread flag set as given. The
	 * overloads below either keep the default flag or also give the spreader a set of collision
	 * rooms.
	 */
	public static void spreadRooms(ArrayList<MapRoom> rooms, boolean minSpread) {
		RoomForceSpreader roomSpreader = new RoomForceSpreader();
		roomSpreader.minSpread = minSpread;
		roomSpreader.execute(rooms);
	}

	public static void spreadRooms(ArrayList<MapRoom> rooms) {
		RoomForceSpreader roomSpreader = new RoomForceSpreader();
		roomSpreader.execute(rooms);
	}

	public static void spreadRooms(ArrayList<MapRoom> rooms, ArrayList<MapRoom> collisionRooms) {
		RoomForceSpreader roomSpreader = new RoomForceSpreader();
		roomSpreader.execute(rooms, collisionRooms);
	}

	/**
	 * Wraps a single collision room in a list so that it goes through the list form of execute.
	 */
	public static void spreadRooms(ArrayList<MapRoom> rooms, MapRoom collisionRoom) {
		ArrayList<MapRoom> collisionRooms = new ArrayList<>();
		collisionRooms.add(collisionRoom);
		RoomForceSpreader roomSpreader = new RoomForceSpreader();
		roomSpreader.execute(rooms, collisionRooms);
	}

	public static void spreadRoom(ArrayList<MapRoom> rooms, MapRoom room) {
		RoomForceSpreader roomSpreader = new RoomForceSpreader();
		roomSpreader.execute(rooms, room);
	}

	/**
	 * Runs the placer and then the spreader, retrying both together up to 64 times whenever the
	 * spreader throws RoomForceSpreader.TimeOutException. Each retry re-runs the placer before the
	 * spreader starts again. The 64th timeout is rethrown to the caller, and any other exception
	 * escapes at once without a retry.
	 */
	public static void placeAndSpread(Runnable roomPlacer, Runnable roomSpreader) {
		int maxSpreadAttempts = 64;
		for (int i = 1; i <= maxSpreadAttempts; i++) {
			try {
				roomPlacer.run();
				roomSpreader.run();
				break;
			} catch (RoomForceSpreader.TimeOutException exception) {
				if (i < maxSpreadAttempts) {
					// The message gives the number of the try that follows, so the first retry
					// logs try 2.
					Logger.warning("Room force spread time out, retyring, try " + (i + 1) + ".");
				} else {
					throw exception;
				}
			}
		}
	}

	/**
	 * Both lambdas capture the same list, so the spreader works on the positions the dropper has
	 * just written.
	 */
	public static void placeAndSpreadRooms(MapArea area, ArrayList<MapRoom> rooms) {
		MapUtil.placeAndSpread(() -> MapUtil.placeRooms(area, rooms), () -> MapUtil.spreadRooms(rooms));
	}

	/**
	 * Same as above, with collisionRooms also handed to the spreader on each try.
	 */
	public static void placeAndSpreadRooms(MapArea area, ArrayList<MapRoom> rooms, ArrayList<MapRoom> collisionRooms) {
		MapUtil.placeAndSpread(() -> MapUtil.placeRooms(area, rooms), () -> MapUtil.spreadRooms(rooms, collisionRooms));
	}

	/**
	 * Clears one wall tile at each door position.
	 */
	public static void clearDoors(TileMap map, ArrayList<MapPosition> doors) {
		for (MapPosition door : doors) {
			map.clearWalls(door.x, door.y, 1, 1);
		}
	}

	/**
	 * Walls over the room's full footprint. clearRoom below does the reverse on a TileMap.
	 */
	public static void fillRoom(MapGenContext map, MapRoom room) {
		map.setWall((int) room.x1(), (int) room.y1(), room.size.width, room.size.height);
	}

	/**
	 * Clears walls over the room's full footprint.
	 */
	public static void clearRoom(TileMap map, MapRoom room) {
		map.clearWalls((int) room.x1(), (int) room.y1(), room.size.width, room.size.height);
	}

	/**
	 * Walls each room's footprint. The FloorStyle overload uses setAs with that style instead.
	 */
	public static void fillRooms(TileMap map, ArrayList<MapRoom> rooms) {
		for (MapRoom room : rooms) {
			map.setWall((int) room.x1(), (int) room.y1(), room.size.width, room.size.height);
		}
	}

	public static void fillRooms(TileMap map, ArrayList<MapRoom> rooms, FloorStyle tile) {
		for (MapRoom room : rooms) {
			map.setAs((int) room.x1(), (int) room.y1(), room.size.width, room.size.height, tile);
		}
	}

	/**
	 * blockArea, unblockArea and clearArea pass the area's top-left corner and size to the
	 * matching TileMap call.
	 */
	public static void blockArea(TileMap map, MapArea boundingBox) {
		map.setBlocked(boundingBox.x1(), boundingBox.y1(), boundingBox.size.width, boundingBox.size.height);
	}

	public static void unblockArea(TileMap map, MapArea boundingBox) {
		map.setUnblocked(boundingBox.x1(), boundingBox.y1(), boundingBox.size.width, boundingBox.size.height);
	}

	public static void clearArea(TileMap map, MapArea boundingBox) {
		map.clearWalls(boundingBox.x1(), boundingBox.y1(), boundingBox.size.width, boundingBox.size.height);
	}

	/**
	 * Checks whether the region reachable from a room-relative start tile stays inside the room.
	 * It floods in four directions and stops at Wall reservations and at any door position in
	 * map.doors. It returns false as soon as a reached tile lies outside the room, or when the
	 * start is off the map.
	 */
	public static boolean isSubChamberContained(MapGenContext map, MapRoom room, int startX, int startY, int maxTiles) {
		int absX = (int) room.position.x + startX;
		int absY = (int) room.position.y + startY;
		if (!map.isInBounds(absX, absY)) {
			return false;
		}
		HashSet<MapPosition> doorPositions = new HashSet<>();
		for (PlacedDoor door : map.doors) {
			doorPositions.add(door.position);
		}
		ArrayDeque<MapPosition> queue = new ArrayDeque<>();
		HashSet<MapPosition> visited = new HashSet<>();
		queue.add(new MapPosition(absX, absY));
		visited.add(new MapPosition(absX, absY));
		int visitedCount = 0;
		// The flood stops after maxTiles tiles have been dequeued and then returns true, so a
		// region is judged only on its first maxTiles tiles. With maxTiles 40, a 60-tile region
		// counts as contained once its first 40 tiles are inside the room.
		while (!queue.isEmpty() && visitedCount < maxTiles) {
			MapPosition current = queue.removeFirst();
			visitedCount++;
			// The first tile dequeued is the start itself, so a start outside the room also
			// returns false.
			if (!room.contains(current)) {
				return false;
			}
			int[][] directions = { { 0, 1 }, { 0, -1 }, { 1, 0 }, { -1, 0 } };
			for (int[] dir : directions) {
				int nextX = current.x + dir[0];
				int nextY = current.y + dir[1];
				if (!map.isInBounds(nextX, nextY)) {
					continue;
				}
				MapPosition nextPos = new MapPosition(nextX, nextY);
				if (visited.contains(nextPos)) {
					continue;
				}
				if (map.tileReservation[nextX][nextY] == ReserveTileType.Wall) {
					continue;
				}
				if (doorPositions.contains(nextPos)) {
					continue;
				}
				queue.add(nextPos);
				visited.add(nextPos);
			}
		}
		return true;
	}

	public static void clearAreas(TileMap map, ArrayList<MapArea> rooms) {
		for (MapArea room : rooms) {
			MapUtil.clearArea(map, room);
		}
	}

	/**
	 * Returns the size needed to hold every room measured from (0,0): the largest x2 and y2,
	 * rounded up. Minimum coordinates are ignored, so a room from (20,20) to (30,35) gives 30 by
	 * 35. An empty list leaves both maxima at Integer.MIN_VALUE.
	 */
	public static MapSize getAbsoluteBounds(ArrayList<? extends Spatial> rooms) {
		double minX = Integer.MAX_VALUE;
		double maxX = Integer.MIN_VALUE;
		double minY = Integer.MAX_VALUE;
		double maxY = Integer.MIN_VALUE;
		for (Spatial room : rooms) {
			if (room.x2() > maxX) {
				maxX = room.x2();
			}
			if (room.y2() > maxY) {
				maxY = room.y2();
			}
		}
		int intX = (int) Math.ceil(maxX);
		int intY = (int) Math.ceil(maxY);
		return new MapSize(intX, intY);
	}

	/**
	 * Takes the smallest room position and the largest x2 and y2, and returns the box between them
	 * truncated to whole tiles. If x2 is x plus width, rooms at (2,3) sized 4 by 4 and at (10,1)
	 * sized 3 by 5 give a box at (2,1) sized 11 by 6. Many methods below use this box's centre as
	 * the group's centre.
	 */
	public static MapArea getBoundingBox(ArrayList<? extends Spatial> rooms) {
		double minX = Integer.MAX_VALUE;
		double maxX = Integer.MIN_VALUE;
		double minY = Integer.MAX_VALUE;
		double maxY = Integer.MIN_VALUE;
		for (Spatial room : rooms) {
			MapPosition position = room.getMapPosition();
			if (position.x < minX) {
				minX = position.x;
			}
			if (position.y < minY) {
				minY = position.y;
			}
			if (room.x2() > maxX) {
				maxX = room.x2();
			}
			if (room.y2() > maxY) {
				maxY = room.y2();
			}
		}
		return new MapArea((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
	}

	/**
	 * Draws four one-tile strips just outside each room. The top and bottom rows span width + 2,
	 * so they cover the corners, and the left and right columns span height + 2. The room's own
	 * tiles are not touched.
	 */
	public static void placeRoomWalls(TileMap map, ArrayList<MapRoom> rooms) {
		for (MapRoom room : rooms) {
			map.setWall((int) room.x1() - 1, (int) room.y1() - 1, room.size.width + 2, 1);
			map.setWall((int) room.x1() - 1, (int) room.y2(), room.size.width + 2, 1);
			map.setWall((int) room.x1() - 1, (int) room.y1() - 1, 1, room.size.height + 2);
			map.setWall((int) room.x2(), (int) room.y1() - 1, 1, room.size.height + 2);
		}
	}

	/**
	 * Fills each room, grown by one tile on every side, entirely with wall, interior included.
	 * Callers must clear the interiors afterwards, as createSurroundZone does.
	 */
	public static void setSurroundWalls(TileMap map, ArrayList<MapRoom> rooms) {
		for (MapRoom room : rooms) {
			room = room.shrink(-1);
			map.setWall((int) room.x1(), (int) room.y1(), room.size.width, room.size.height);
		}
	}

	/**
	 * Builds a ForestGrid with sparse trees and then bushes. Trees go where noise at scale 0.08
	 * exceeds 0.35, with a 7.5 percent roll per tile, plus 1.2 percent stragglers elsewhere.
	 * Bushes follow with threshold 0.4, scale 0.1, 4 percent and 0.3 percent. Trees come first, so
	 * the neighbour check keeps bushes off tiles next to trees.
	 */
	public static ForestGrid createPlains(int width, int height) {
		ForestGrid forestGrid = new ForestGrid(width, height);
		MapUtil.spreadForestArea(forestGrid, ForestGrid.Tree, 0.35, 0.08, 0.075, 0.012, 1);
		MapUtil.spreadForestArea(forestGrid, ForestGrid.Bush, 0.4, 0.1, 0.04, 0.003, 1);
		MapUtil.applyDeadTreeAreas(forestGrid);
		return forestGrid;
	}

	/**
	 * Denser than createPlains. Trees go above threshold 0.1 at scale 0.07 with a 15 percent roll
	 * and 1 percent stragglers. Bushes go above 0.4 at scale 0.1 with 10 percent and 0.2 percent.
	 */
	public static ForestGrid createForest(int width, int height) {
		ForestGrid forestGrid = new ForestGrid(width, height);
		MapUtil.spreadForestArea(forestGrid, ForestGrid.Tree, 0.1, 0.07, 0.15, 0.01, 1);
		MapUtil.spreadForestArea(forestGrid, ForestGrid.Bush, 0.4, 0.1, 0.1, 0.002, 1);
		MapUtil.applyDeadTreeAreas(forestGrid);
		return forestGrid;
	}

	/**
	 * Turns some trees into dead trees in noise-driven patches. A tree tile converts only where
	 * noise at scale 0.07 exceeds 0.2 and a roll succeeds with probability equal to that noise
	 * value, so a value of 0.6 converts about 60 percent of the trees there. The two-tile border
	 * is skipped, as in spreadForestArea.
	 */
	private static void applyDeadTreeAreas(ForestGrid forestGrid) {
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		MapArea area = new MapArea(0, 0, forestGrid.width, forestGrid.height);
		double clumpSize = 0.07;
		double clumpReduction = 0.2;
		for (int y = area.y1() + 2; y < area.y2() - 2; y++) {
			for (int x = area.x1() + 2; x < area.x2() - 2; x++) {
				if (forestGrid.map[x][y] != ForestGrid.Tree) {
					continue;
				}
				double value = noise.noise(x * clumpSize, y * clumpSize);
				if (value <= clumpReduction || !Utils.roll(value)) {
					continue;
				}
				forestGrid.map[x][y] = ForestGrid.DeadTree;
			}
		}
	}

	/**
	 * Scatters one grid value across the ForestGrid. A tile is skipped if any tile within
	 * checkDistance, itself included, is already nonzero, which keeps items apart and keeps later
	 * types off tiles beside earlier ones. Where the noise exceeds clumpReduction, the tile gets
	 * the type with spawnChance; elsewhere it gets it with stragglerChance.
	 */
	private static void spreadForestArea(
			ForestGrid forestGrid,
			byte type,
			double clumpReduction,
			double clumpSize,
			double spawnChance,
			double stragglerChance,
			int checkDistance
	) {
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		double compare = clumpReduction;
		byte[][] map = forestGrid.map;
		MapArea area = new MapArea(0, 0, forestGrid.width, forestGrid.height);
		// Leaving two tiles at each edge keeps the neighbourhood reads in forestItemNearby inside
		// the array for checkDistance up to 2.
		for (int y = area.y1() + 2; y < area.y2() - 2; y++) {
			for (int x = area.x1() + 2; x < area.x2() - 2; x++) {
				boolean breakOut = false;
				boolean itemNearby = MapUtil.forestItemNearby(map, x, y, checkDistance);
				if (itemNearby) {
					continue;
				}
				double value = noise.noise(x * clumpSize, y * clumpSize);
				// Clumped tiles that fail their spawn roll do not fall through to the straggler
				// roll.
				if (value > compare) {
					if (Utils.roll(spawnChance)) {
						map[x][y] = type;
					}
					continue;
				}
				if (stragglerChance > 0 && Utils.roll(stragglerChance)) {
					map[x][y] = type;
					continue;
				}
			}
		}
	}

	/**
	 * Scans the square of side 2 * distance + 1 centred on (x, y), centre included, and reports
	 * any nonzero value. There is no bounds check, so the caller must keep the square inside the
	 * grid.
	 */
	private static boolean forestItemNearby(byte[][] map, int x, int y, int distance) {
		for (int yc = -distance; yc <= distance; yc++) {
			for (int xc = -distance; xc <= distance; xc++) {
				if (map[x + xc][y + yc] != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Marks open ground reaching in from the area's edges with a temporary floorStyle of -2, fills
	 * narrow gaps, then rewrites every -2 in the area to 2. Each column is scanned from the top
	 * down and again from the bottom up, marking tiles until edgeFillCheckX stops at a wall. Loops
	 * include x2 and y2, and reads reach four tiles sideways and two vertically, so the area must
	 * sit that far inside the map.
	 */
	public static void edgeFill(TileMap map, MapArea area) {
		byte[][] wall = map.wallDisplayType;
		for (int x = area.x1(); x <= area.x2(); x++) {
			for (int y = area.y1(); y <= area.y2(); y++) {
				if (MapUtil.edgeFillCheckX(map, x, y)) {
					break;
				}
			}

			// The upward pass reaches ground below the walls that the downward pass stopped short
			// of.
			for (int y = area.y2() - 1; y >= area.y1(); y--) {
				if (MapUtil.edgeFillCheckX(map, x, y)) {
					break;
				}
			}
		}
		// Gap filling must run before the final rewrite, because it looks for -2 neighbours that
		// would no longer exist afterwards.
		MapUtil.edgeFillGaps(map, area);
		for (int x = area.x1(); x <= area.x2(); x++) {
			for (int y = area.y1(); y <= area.y2(); y++) {
				if (map.floorStyle[x][y] == -2) {
					map.floorStyle[x][y] = (byte) 2;
				}
			}
		}
	}

	/**
	 * Marks a tile -2 when a -2 lies within two tiles on both its left and its right, or within
	 * two tiles both above and below it. Marks are written during the scan, so a tile marked
	 * earlier can complete the pattern for a later one. A single unmarked tile with marks at x - 1
	 * and x + 2 is marked.
	 */
	private static void edgeFillGaps(TileMap map, MapArea area) {
		for (int x = area.x1(); x <= area.x2(); x++) {
			for (int y = area.y1(); y <= area.y2(); y++) {
				if (map.floorStyle[x][y] == -2) {
					continue;
				}
				if ((map.floorStyle[x + 1][y] == -2 || map.floorStyle[x + 2][y] == -2)
						&& (map.floorStyle[x - 1][y] == -2 || map.floorStyle[x - 2][y] == -2)) {
					map.floorStyle[x][y] = -2;
					continue;
				}
				if ((map.floorStyle[x][y + 1] == -2 || map.floorStyle[x][y + 2] == -2)
						&& (map.floorStyle[x][y - 1] == -2 || map.floorStyle[x][y - 2] == -2)) {
					map.floorStyle[x][y] = -2;
					continue;
				}
			}
		}
	}

	/**
	 * Returns true, which stops the column scan, when wallDisplayType is 1 on the tile or on any
	 * of the four tiles to either side. Otherwise it marks the tile -2 and returns false. A column
	 * that passes within four tiles of a wall halts there, so the marked region stays four tiles
	 * clear of walls sideways.
	 */
	private static boolean edgeFillCheckX(TileMap map, int x, int y) {
		byte[][] wall = map.wallDisplayType;
		if (wall[x][y] == 1) {
			return true;
		}
		if (wall[x - 1][y] == 1 || wall[x - 2][y] == 1 || wall[x - 3][y] == 1 || wall[x - 4][y] == 1) {
			return true;
		}
		if (wall[x + 1][y] == 1 || wall[x + 2][y] == 1 || wall[x + 3][y] == 1 || wall[x + 4][y] == 1) {
			return true;
		}
		map.floorStyle[x][y] = -2;
		return false;
	}

	/**
	 * Collects rooms with the fewest connections first. Dead ends, with one connection, are all
	 * taken. If that gives fewer than amount, rooms with two, then three, then more connections
	 * are appended in list order until the count is met. Rooms with no connections are never
	 * picked, and the result may be longer or shorter than amount.
	 */
	public static ArrayList<MapRoom> findIsolatedRooms(List<MapRoom> rooms, int amount) {
		ArrayList<MapRoom> potentialLootRooms = new ArrayList<MapRoom>();
		for (MapRoom room : rooms) {
			if (room.connectedRooms.size() == 1) {
				potentialLootRooms.add(room);
			}
		}
		if (potentialLootRooms.size() < amount) {
			for (MapRoom room : rooms) {
				if (room.connectedRooms.size() == 2) {
					potentialLootRooms.add(room);
				}
				if (potentialLootRooms.size() < amount) {
					continue;
				}
				return potentialLootRooms;
			}
		}
		if (potentialLootRooms.size() < amount) {
			for (MapRoom room : rooms) {
				if (room.connectedRooms.size() == 3) {
					potentialLootRooms.add(room);
				}
				if (potentialLootRooms.size() < amount) {
					continue;
				}
				return potentialLootRooms;
			}
		}
		for (MapRoom room : rooms) {
			if (room.connectedRooms.size() > 3) {
				potentialLootRooms.add(room);
			}
			if (potentialLootRooms.size() < amount) {
				continue;
			}
			return potentialLootRooms;
		}
		return potentialLootRooms;
	}

	public static void clearRooms(TileMap map, ArrayList<MapRoom> rooms) {
		for (MapRoom room : rooms) {
			map.clearWalls((int) room.x1(), (int) room.y1(), room.size.width, room.size.height);
		}
	}

	/**
	 * Rebuilds the ground around a group of rooms in four steps whose order matters. It clears
	 * each room grown by 10 tiles, walls in each room plus a one-tile margin, edge-fills the
	 * group's bounding box from outside, then clears the interiors that the wall step filled.
	 * Clearing first removes any walls within 10 tiles of a room before the new surround walls are
	 * drawn.
	 */
	public static void createSurroundZone(TileMap map, ArrayList<MapRoom> rooms) {
		//Place rooms with spaces around them
		ArrayList<MapRoom> spacerRooms = new ArrayList<>();
		MapArea area = MapUtil.getBoundingBox(rooms);
		MapPosition center = area.getCenter();
		for (MapRoom room : rooms) {
			MapRoom spacerRoom = room.copy();
			spacerRoom = spacerRoom.shrink(-10);
			spacerRooms.add(spacerRoom);
		}

		MapUtil.clearRooms(map, spacerRooms);
		//Place surrounding walls
		MapUtil.setSurroundWalls(map, rooms);
		//Floor fill the external area
		MapUtil.edgeFill(map, area);
		//Clear the rooms
		MapUtil.clearRooms(map, rooms);
	}

	/**
	 * Clumps rooms toward the centre of their current bounding box, keeping them inside
	 * boundingArea. The centre is taken before any room moves.
	 */
	public static void pullRooms(ArrayList<MapRoom> rooms, MapArea boundingArea) {
		MapArea roomClumperArea = MapUtil.getBoundingBox(rooms);
		MapPosition roomClumperCenter = roomClumperArea.getCenter();

		RoomClumper roomClumper = new RoomClumper();
		roomClumper.clumpRooms(
			rooms,
			boundingArea,
			roomClumperCenter
		);
	}

	/**
	 * Same clumping, with the clumper's minSpread flag set.
	 */
	public static void pullRooms(ArrayList<MapRoom> rooms, boolean minSpread, MapArea boundingArea) {
		MapArea roomClumperArea = MapUtil.getBoundingBox(rooms);
		MapPosition roomClumperCenter = roomClumperArea.getCenter();

		RoomClumper roomClumper = new RoomClumper();
		roomClumper.minSpread = minSpread;
		roomClumper.clumpRooms(
			rooms,
			boundingArea,
			roomClumperCenter
		);
	}

	/**
	 * Pulls one room toward the group's bounding-box centre. The rest of the list is passed to the
	 * clumper along with it.
	 */
	public static void pullRoom(ArrayList<MapRoom> rooms, MapRoom room, MapArea boundingArea) {
		MapArea roomClumperArea = MapUtil.getBoundingBox(rooms);
		MapPosition roomClumperCenter = roomClumperArea.getCenter();

		RoomClumper roomClumper = new RoomClumper();
		roomClumper.clumpRoom(
			rooms,
			room,
			boundingArea,
			roomClumperCenter
		);
	}

	/**
	 * Clumps toward a centre chosen by the caller instead of the bounding-box centre.
	 */
	public static void pullRooms(
		MapArea boundingArea,
		MapPosition center,
		ArrayList<MapRoom> rooms
	) {
		RoomClumper roomClumper = new RoomClumper();
		roomClumper.clumpRooms(rooms, boundingArea, center);
	}

	/**
	 * For each room, clears a copy grown to contain two points two tiles either side of the
	 * group's centre. Each room is therefore cleared together with the stretch between it and the
	 * middle. A 5 by 5 room at (0,0) with the group centre at (20,20) clears roughly from (0,0) to
	 * (22,22).
	 */
	public static void clearCollectiveRoomArea(
		TileMap map,
		ArrayList<MapRoom> rooms
	) {
		MapArea boundingBox = getBoundingBox(rooms);
		MapPosition center = boundingBox.getCenter();
		MapPosition check1 = center.shift(2, 2);
		MapPosition check2 = center.shift(-2, -2);
		ArrayList<MapRoom> clearAreas = new ArrayList<>();
		for (MapRoom room : rooms) {
			MapRoom newArea = room.copy();
			newArea.expandToContainPoint(check1);
			newArea.expandToContainPoint(check2);
			clearAreas.add(newArea);
		}
		MapUtil.clearRooms(map, clearAreas);
	}

	//Return true if the rooms are connected to the same room
	public static boolean isCloselyConnected(MapRoom room1, MapRoom room2) {
		for (MapRoom connected : room2.connectedRooms) {
			for (MapRoom connected2 : connected.connectedRooms) {
				if (connected2 == room1) {
					return true;
				}
				for (MapRoom connected3 : connected.connectedRooms) {
					if (connected3 == room1) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears the gap between two rooms on both axes. room1 is taken as the left room only when it
	 * ends before room2 starts; otherwise room2 is. The strip from the left room's x2 to the right
	 * room's x1, over the rows both rooms share, is cleared when that gap is positive, and the
	 * same is then done vertically. Rooms spanning x 0 to 10 and 13 to 20, sharing rows 2 to 8,
	 * get columns 10 to 12 cleared over 6 rows.
	 */
	public static void removeSharedishWalls(
		TileMap map,
		MapRoom room1,
		MapRoom room2
	) {
		MapRoom leftRoom = null;
		MapRoom rightRoom = null;
		if (room1.x2() < room2.x1()) {
			leftRoom = room1;
			rightRoom = room2;
		} else {
			leftRoom = room2;
			rightRoom = room1;
		}
		int y_start = (int) Math.max(leftRoom.y1(), rightRoom.y1());
		int y_end = (int) Math.min(leftRoom.y2(), rightRoom.y2());
		int width = (int) rightRoom.x1() - (int) leftRoom.x2();
		if (width > 0) {
			map.clearWalls(
				(int) leftRoom.x2(),
				y_start,
				width,
				y_end - y_start
			);
		}
		MapRoom topRoom = null;
		MapRoom bottomRoom = null;
		if (room1.y2() < room2.y1()) {
			topRoom = room1;
			bottomRoom = room2;
		} else {
			topRoom = room2;
			bottomRoom = room1;
		}
		int x_start = (int) Math.max(topRoom.x1(), bottomRoom.x1());
		int x_end = (int) Math.min(topRoom.x2(), bottomRoom.x2());
		int height = (int) bottomRoom.y1() - (int) topRoom.y2();
		if (height > 0) {
			map.clearWalls(
				x_start,
				(int) topRoom.y2(),
				x_end - x_start,
				height
			);
		}
	}

	/**
	 * Finds the nearest room that room1 can link to directly. A candidate is dropped if it is
	 * room1 itself, a grand hallway, or if half the centre distance exceeds 10000. It is also
	 * dropped if a third room's centre lies inside the circle whose diameter joins the two
	 * centres, which is the Gabriel-graph test. Of the survivors, the closest centre within 99999
	 * wins, and null means none qualified.
	 */
	public static MapRoom getConnectingRoom(
		ArrayList<MapRoom> rooms,
		MapRoom room1
	) {
		ArrayList<MapRoom> possibleConnections = new ArrayList<>();
		for (MapRoom room2 : rooms) {
			if (room2 == room1) {
				continue;
			}
			if (room2.isGrandHallway) {
				continue;
			}
			// This holds half the centre-to-centre distance, the radius of that circle, and not a
			// squared value.
			double distanceSq = room1
				.getCenter()
				.sub(room2.getCenter())
				.distance() /
				2;
			if (distanceSq > 10000.0) {
				continue;
			}
			// The circle's centre is the midpoint of the two room centres. With centres at (0,0)
			// and (10,0), the circle sits at (5,0) with radius 5. A third room centred at (5,3)
			// blocks the pair, and one at (5,6) does not.
			Vector2D circleCenter = room1
				.getCenter()
				.add(room2.getCenter())
				.scale(0.5);
			boolean foundAnotherInside = false;
			for (MapRoom room3 : rooms) {
				if (room3 == room2) {
					continue;
				}
				if (room3 == room1) {
					continue;
				}
				if (
					!(circleCenter.sub(room3.getCenter()).distance() <
					distanceSq)
				) {
					continue;
				}
				foundAnotherInside = true;
			}
			if (foundAnotherInside) {
				continue;
			}
			possibleConnections.add(room2);
		}
		double bestDistance = 99999.0;
		MapRoom bestRoom = null;
		Vector2D center = room1.getCenter();
		for (MapRoom room : possibleConnections) {
			double distance = center.sub(room.getCenter()).distance();
			if (distance < bestDistance) {
				bestDistance = distance;
				bestRoom = room;
			}
		}
		return bestRoom;
	}

	/**
	 * Removes, in place, every room that the area does not fully contain, as judged by
	 * MapArea.contains.
	 */
	public static void removeOutOfBounds(
		MapArea area,
		ArrayList<MapRoom> rooms
	) {
		ArrayList<MapRoom> toRemove = new ArrayList<>();
		for (MapRoom room : rooms) {
			if (area.contains(room)) {
				continue;
			}
			toRemove.add(room);
		}
		rooms.removeAll(toRemove);
	}

	/**
	 * Removes from filterList, in place, every room that touches a keep room grown by one tile, so
	 * rooms that are merely adjacent go too, and returns what was removed. A room touching several
	 * keep rooms appears in the returned list once per keep room.
	 */
	public static ArrayList<MapRoom> removeOverlappingRooms(
		ArrayList<MapRoom> keepRooms,
		ArrayList<MapRoom> filterList
	) {
		ArrayList<MapRoom> toRemove = new ArrayList<>();
		for (MapRoom keepRoom : keepRooms) {
			MapRoom compareRoom = keepRoom.expand(1);
			for (MapRoom filterRoom : filterList) {
				if (!compareRoom.intersects(filterRoom)) {
					continue;
				}
				toRemove.add(filterRoom);
			}
		}
		filterList.removeAll(toRemove);
		return toRemove;
	}

	/**
	 * Replaces the contents of the caller's hallway list with the expander's result instead of
	 * returning a new list, so anyone holding that list sees the new hallways.
	 */
	public static void expandHallways(
		TileMap map,
		ArrayList<MapRoom> rooms,
		ArrayList<MapRoom> hallways
	) {
		HallwayExpander hallwayExpander = new HallwayExpander();
		ArrayList<MapRoom> newHallWays = hallwayExpander.execute(
			map,
			rooms,
			hallways
		);
		hallways.clear();
		hallways.addAll(newHallWays);
	}

	/**
	 * Sums squared distances between top-left positions, not centres. Rooms at (0,0) and (3,4),
	 * measured against a room at (0,0), give 0 + 25 = 25.
	 */
	public static double getTotalDistance(
		ArrayList<MapRoom> rooms,
		MapRoom compareRoom
	) {
		double distance = 0;
		for (MapRoom room : rooms) {
			distance +=
				room.position.sub(compareRoom.position).distanceSq();
		}
		return distance;
	}

	/**
	 * Returns the rooms from otherRooms that intersect room grown by distance tiles.
	 */
	public static ArrayList<MapRoom> getNearbyRooms(
		MapRoom room,
		ArrayList<MapRoom> otherRooms,
		int distance
	) {
		ArrayList<MapRoom> nearbyRooms = new ArrayList<>();
		MapRoom compareRoom = room.expand(distance);
		for (MapRoom otherRoom : otherRooms) {
			if (!compareRoom.intersects(otherRoom)) {
				continue;
			}
			nearbyRooms.add(otherRoom);
		}
		return nearbyRooms;
	}

	/**
	 * Returns the rectangle between two rooms that overlap along one axis. If they share columns,
	 * it spans those columns and the rows between the rooms; otherwise, if they share rows, it
	 * spans those rows and the columns between. Gaps under 2 are raised to 2. room1 at (0,0) sized
	 * 10 by 5 above room2 at (3,8) sized 10 by 5 gives (3,5) sized 7 by 3. Null means the rooms
	 * share neither axis.
	 */
	public static MapArea getConnectingSpace(MapRoom room1, MapRoom room2) {
		if (room1.intersectsOnXAxis(room2)) {
			int xPosition = (int) Math.max(room1.x1(), room2.x1());
			int width = (int) Math.min(room1.x2(), room2.x2()) - xPosition;
			if (room1.isCenterNorthOf(room2)) {
				int yPosition = (int) room1.y2();
				int height = (int) room2.y1() - yPosition;
				if (height < 2) {
					height = 2;
				}
				return new MapArea(xPosition, yPosition, width, height);
			} else {
				int yPosition = (int) room2.y2();
				int height = (int) room1.y1() - yPosition;
				if (height < 2) {
					height = 2;
				}
				return new MapArea(xPosition, yPosition, width, height);
			}
		} else if (room1.intersectsOnYAxis(room2)) {
			int yPosition = (int) Math.max(room1.y1(), room2.y1());
			int height = (int) Math.min(room1.y2(), room2.y2()) - yPosition;
			if (room1.isCenterWestOf(room2)) {
				int xPosition = (int) room1.x2();
				int width = (int) room2.x1() - xPosition;
				if (width < 2) {
					width = 2;
				}
				return new MapArea(xPosition, yPosition, width, height);
			} else {
				int xPosition = (int) room2.x2();
				int width = (int) room1.x1() - xPosition;
				if (width < 2) {
					width = 2;
				}
				return new MapArea(xPosition, yPosition, width, height);
			}
		}
		return null;
	}

	/**
	 * Returns true as soon as compare intersects any room in the list.
	 */
	public static boolean intersects(ArrayList<MapRoom> rooms, MapRoom compare) {
		for (MapRoom room : rooms) {
			if (!compare.intersects(room)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * True when every in-map neighbour among the eight has the given floor style. Off-map
	 * neighbours are ignored, so a corner tile only needs its three in-map neighbours to match.
	 */
	public static boolean allTerrainIsNearby(
		FloorStyle floorStyle,
		TileMap map,
		int x,
		int y
	) {
		for (int x2 = -1; x2 <= 1; x2++) {
			for (int y2 = -1; y2 <= 1; y2++) {
				if (x2 == 0 && y2 == 0) {
					continue;
				}
				int xReal = x + x2;
				if (xReal < 0) {
					continue;
				}
				if (xReal >= map.width) {
					continue;
				}
				int yReal = y + y2;
				if (yReal < 0) {
					continue;
				}
				if (yReal >= map.height) {
					continue;
				}
				if (map.floorStyle[xReal][yReal] != floorStyle.value) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when at least one in-map neighbour among the eight has the given floor style. The tile
	 * itself is never counted.
	 */
	public static boolean terrainIsNearby(
		FloorStyle floorStyle,
		TileMap map,
		int x,
		int y
	) {
		for (int x2 = -1; x2 <= 1; x2++) {
			for (int y2 = -1; y2 <= 1; y2++) {
				if (x2 == 0 && y2 == 0) {
					continue;
				}
				int xReal = x + x2;
				if (xReal < 0) {
					continue;
				}
				if (xReal >= map.width) {
					continue;
				}
				int yReal = y + y2;
				if (yReal < 0) {
					continue;
				}
				if (yReal >= map.height) {
					continue;
				}
				if (map.floorStyle[xReal][yReal] != floorStyle.value) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Greedy spread. The first room is random, then each step adds the remaining room with the
	 * largest square root of summed squared distances to the rooms already chosen, with ties
	 * keeping the earlier room. Starting from a room at x 0, with others at x 3 and x 10 on the
	 * same row, x 10 is added next. At least one room is returned even when count is 0 or less.
	 */
	public static ArrayList<MapRoom> selectFarApartRooms(
		List<MapRoom> rooms,
		int count
	) {
		ArrayList<MapRoom> selectedRooms = new ArrayList<MapRoom>();
		ArrayList<MapRoom> potentialRooms = new ArrayList<MapRoom>(rooms);
		MapRoom firstRoom = Utils.randomItem(potentialRooms);
		selectedRooms.add(firstRoom);
		potentialRooms.remove(firstRoom);
		while (
			selectedRooms.size() < count && potentialRooms.size() > 0
		) {
			double largestSize = 0.0;
			MapRoom itemToAdd = null;
			for (MapRoom potentialLootRoom : potentialRooms) {
				double size = Math.sqrt(
					getTotalDistance(selectedRooms, potentialLootRoom)
				);
				if (size > largestSize) {
					largestSize = size;
					itemToAdd = potentialLootRoom;
				}
			}
			selectedRooms.add(itemToAdd);
			potentialRooms.remove(itemToAdd);
		}
		return selectedRooms;
	}

	/**
	 * Picks one to three feature types from FeatureBank that are tagged with type and not tagged
	 * 'picked'. It then adds between minClumps and maxClumps clumps, each using one of those types
	 * at random. Items are only appended to placedFeatures, with no reservation, so clumps can
	 * overlap.
	 */
	public static void addMapClumpsOfType(
		TileMap map,
		String type,
		ArrayList<PlacedItem> placedFeatures,
		int minClumps,
		int maxClumps,
		int minClumpSize,
		int maxClumpSize
	) {
		int mushroomTypesToSpawn = Utils.randInt(1, 3);
		ArrayList<Feature> mushrooms = FeatureBank.instance.items
			.values()
			.stream()
			.filter(x -> x.tags.contains(type))
			.filter(x -> !x.tags.contains("picked"))
			.collect(Collectors.toCollection(ArrayList::new));
		ArrayList<Feature> mushroomTypes = Utils.randomItems(
			mushrooms,
			mushroomTypesToSpawn
		);
		int mushroomClumps = Utils.randInt(minClumps, maxClumps);
		for (int x = 0; x < mushroomClumps; x++) {
			Feature selectedType = Utils.randomItem(mushroomTypes);
			MapUtil.addMapClumpOfType(
				map,
				placedFeatures,
				selectedType,
				minClumpSize,
				maxClumpSize
			);
		}
	}

	/**
	 * Chooses a 4 by 4 square at a random spot inside the map, shrunk by the square size plus one,
	 * and gathers the square's unblocked tiles. The feature goes on a random subset of those
	 * tiles, sized between minClumpSize and maxClumpSize. Only 16 tiles are ever candidates.
	 */
	private static void addMapClumpOfType(
		TileMap map,
		ArrayList<PlacedItem> placedFeatures,
		Feature selectedType,
		int minClumpSize,
		int maxClumpSize
	) {
		int mushroomClumpSize = 4;
		MapArea spawnArea = new MapArea(
			0,
			0,
			map.width - mushroomClumpSize - 1,
			map.height - mushroomClumpSize - 1
		);
		MapPosition clumpPosition = spawnArea.randomPositionCorrect();
		ArrayList<MapPosition> possibleSpots = new ArrayList<MapPosition>();
		for (int y = 0; y < mushroomClumpSize; y++) {
			for (int x = 0; x < mushroomClumpSize; x++) {
				int xPos = clumpPosition.x + x;
				int yPos = clumpPosition.y + y;
				if (map.isBlocked[xPos][yPos]) {
					continue;
				}
				MapPosition mapPosition = new MapPosition(xPos, yPos);
				possibleSpots.add(mapPosition);
			}
		}
		int mushroomToSpawn = Utils.randInt(
			minClumpSize,
			maxClumpSize
		);
		ArrayList<MapPosition> selectedSpots = Utils.randomItems(
			possibleSpots,
			mushroomToSpawn
		);
		for (MapPosition selectedSpot : selectedSpots) {
			placedFeatures.add(
				new PlacedItem(
					new PlaceableFeature(selectedType),
					selectedSpot.x,
					selectedSpot.y
				)
			);
		}
	}

	/**
	 * Walls in each room with a one-tile border in the given wall texture, then opens every room
	 * interior with the floor texture. All borders are drawn before any interior is cleared, so
	 * where one room's border falls inside a neighbour, the second pass reopens it and the rooms
	 * join.
	 */
	public static void addRoomWalls(
		TileMap map,
		ArrayList<MapRoom> rooms,
		byte wallTextureId,
		byte floorTextureId
	) {
		for (MapRoom room : rooms) {
			MapRoom roomBorder = room.expand(1);
			int x1 = (int) roomBorder.x1();
			int x2 = (int) roomBorder.x2();
			for (int x = x1; x < x2; x++) {
				int yTop = (int) roomBorder.y1();
				map.wallDisplayType[x][yTop] = 1;
				map.isBlocked[x][yTop] = true;
				map.wallStyle[x][yTop] = wallTextureId;
				int yBottom = ((int) roomBorder.y2()) - 1;
				map.wallDisplayType[x][yBottom] = 1;
				map.isBlocked[x][yBottom] = true;
				map.wallStyle[x][yBottom] = wallTextureId;
			}
			int y1 = (int) roomBorder.y1();
			int y2 = (int) roomBorder.y2();
			for (int y = y1; y < y2; y++) {
				int xTop = (int) roomBorder.x1();
				map.wallDisplayType[xTop][y] = 1;
				map.isBlocked[xTop][y] = true;
				map.wallStyle[xTop][y] = wallTextureId;

				int xBottom = ((int) roomBorder.x2()) - 1;
				map.wallDisplayType[xBottom][y] = 1;
				map.isBlocked[xBottom][y] = true;
				map.wallStyle[xBottom][y] = wallTextureId;
			}
		}
		for (MapRoom room : rooms) {
			int y1 = (int) room.y1();
			int y2 = (int) room.y2();
			for (int y = y1; y < y2; y++) {
				int x1 = (int) room.x1();
				int x2 = (int) room.x2();
				for (int x = x1; x < x2; x++) {
					map.isBlocked[x][y] = false;
					map.wallDisplayType[x][y] = 0;
					map.floorStyle[x][y] = floorTextureId;
					map.floorSubStyle[x][y] = floorTextureId;
				}
			}
		}
	}

	/**
	 * Forwards with -1 as indoorWallExteriorId, which leaves the bottom border rows with the
	 * normal wall style.
	 */
	public static void addRoomWalls(
			MapGenContext context,
			ArrayList<MapRoom> rooms,
			byte wallTextureId,
			byte floorTextureId
	) {
		MapUtil.addRoomWalls(context, rooms, wallTextureId, floorTextureId, (byte) -1);
	}

	/**
	 * Uses the same two-pass shape on a generation context and skips rooms marked isOutside. The
	 * interior pass clears blocking and reservations, sets floor and wall styles and marks tiles
	 * indoors. The border pass blocks movement and vision and reserves the ring as Wall. When
	 * indoorWallExteriorId is 0 or more, the bottom border row takes that wall style instead.
	 */
	public static void addRoomWalls(
			MapGenContext context,
			ArrayList<MapRoom> rooms,
			byte wallTextureId,
			byte floorTextureId,
			byte indoorWallExteriorId
	) {
		for (MapRoom room : rooms) {
			if (room.isOutside) {
				continue;
			}
			int y1 = (int) room.y1();
			int y2 = (int) room.y2();
			for (int y = y1; y < y2; y++) {
				int x1 = (int) room.x1();
				int x2 = (int) room.x2();
				// This loop runs to x2 inclusive, one column further than the other loops. That
				// column is the right border, which the second pass then overwrites.
				for (int x = x1; x <= x2; x++) {
					context.isBlocked[x][y] = false;
					context.wallStyle[x][y] = wallTextureId;
					context.floorStyle[x][y] = floorTextureId;
					context.floorSubStyle[x][y] = 0;
					context.isIndoors[x][y] = true;
					context.tileReservation[x][y] = ReserveTileType.None;
				}
			}
		}
		for (MapRoom room : rooms) {
			if (room.isOutside) {
				continue;
			}
			MapRoom roomBorder = room.expand(1);
			int y1 = (int) roomBorder.y1();
			int y2 = (int) roomBorder.y2();
			for (int y = y1; y < y2; y++) {
				int xTop = (int) roomBorder.x1();
				context.isBlocked[xTop][y] = true;
				context.blocksVision[xTop][y] = true;
				context.wallStyle[xTop][y] = wallTextureId;
				context.floorStyle[xTop][y] = floorTextureId;
				context.floorSubStyle[xTop][y] = 0;
				context.isIndoors[xTop][y] = true;
				context.tileReservation[xTop][y] = ReserveTileType.Wall;
				int xBottom = ((int) roomBorder.x2()) - 1;
				context.isBlocked[xBottom][y] = true;
				context.blocksVision[xBottom][y] = true;
				context.wallStyle[xTop][y] = wallTextureId;
				context.floorStyle[xBottom][y] = floorTextureId;
				context.floorSubStyle[xBottom][y] = 0;
				context.isIndoors[xBottom][y] = true;
				context.tileReservation[xBottom][y] = ReserveTileType.Wall;
			}
			int x1 = (int) roomBorder.x1();
			int x2 = (int) roomBorder.x2();
			for (int x = x1; x < x2; x++) {
				int yTop = (int) roomBorder.y1();
				context.isBlocked[x][yTop] = true;
				context.blocksVision[x][yTop] = true;
				context.wallStyle[x][yTop] = wallTextureId;
				context.floorStyle[x][yTop] = floorTextureId;
				context.floorSubStyle[x][yTop] = 0;
				context.isIndoors[x][yTop] = true;
				context.tileReservation[x][yTop] = ReserveTileType.Wall;
				int yBottom = (int) roomBorder.y2() - 1;
				context.isBlocked[x][yBottom] = true;
				context.blocksVision[x][yBottom] = true;
				context.wallStyle[x][yBottom] = wallTextureId;
				context.floorStyle[x][yBottom] = floorTextureId;
				context.floorSubStyle[x][yBottom] = 0;
				context.isIndoors[x][yBottom] = true;
				context.tileReservation[x][yBottom] = ReserveTileType.Wall;

				if (indoorWallExteriorId > -1) {
					context.wallStyle[x][yBottom] = indoorWallExteriorId;
				}
			}
		}
	}

	/**
	 * Gives each room one door on the side facing the group's bounding-box centre, stores it in
	 * room.doorPosition, and returns all the doors. The signed offsets from the centre decide the
	 * side. A room whose centre is 10 past the group centre in y and 3 past in x has north 10,
	 * south -10, west 3 and east -3, so its door goes on the y1 - 1 side. Ties fall to later
	 * branches, and a room at the exact centre gets an east door.
	 */
	public static ArrayList<MapPosition> createRoomsDoors(
		ArrayList<MapRoom> rooms
	) {
		MapArea boundingBox = getBoundingBox(rooms);
		MapPosition center = boundingBox.getCenter();
		ArrayList<MapPosition> doorPositions = new ArrayList<>();
		for (MapRoom room : rooms) {
			MapPosition roomCenter = room.getCenterMapPosition();
			int northDistance = roomCenter.y - center.y;
			int southDistance = -northDistance;
			int westDistance = roomCenter.x - center.x;
			int eastDistance = -westDistance;
			if (
				northDistance > southDistance &&
				northDistance > westDistance &&
				northDistance > eastDistance
			) {
				//place door on north side
				MapPosition doorPosition = placeRoomDoorNorth(room, 2);
				room.doorPosition = doorPosition;
				doorPositions.add(doorPosition);
			} else if (
				southDistance > westDistance &&
				southDistance > eastDistance
			) {
				//place door on south side
				MapPosition doorPosition = placeRoomDoorSouth(room, 2);
				room.doorPosition = doorPosition;
				doorPositions.add(doorPosition);
			} else {
				if (westDistance > eastDistance) {
					//place door on west side
					MapPosition doorPosition = placeRoomDoorWest(
						room,
						2
					);
					room.doorPosition = doorPosition;
					doorPositions.add(doorPosition);
				} else {
					//place door on east side
					MapPosition doorPosition = placeRoomDoorEast(
						room,
						2
					);
					room.doorPosition = doorPosition;
					doorPositions.add(doorPosition);
				}
			}
		}
		return doorPositions;
	}

	/**
	 * Door just right of the room at x2, on a random row from y1 + padding to y2 - padding.
	 */
	public static MapPosition placeRoomDoorEast(
		MapRoom room,
		int padding
	) {
		double x = room.x2();
		int y = Utils.randInt(
			((int) room.y1()) + padding,
			(int) room.y2() - padding
		);
		return new MapPosition(x, y);
	}

	/**
	 * Door just left of the room at x1 - 1, on a random row within the same padded range.
	 */
	public static MapPosition placeRoomDoorWest(
		MapRoom room,
		int padding
	) {
		double x = room.x1() - 1;
		int y = Utils.randInt(
			((int) room.y1()) + padding,
			(int) room.y2() - padding
		);
		return new MapPosition(x, y);
	}

	/**
	 * Door just below the room at y2, on a random column from x1 + padding to x2 - padding.
	 */
	public static MapPosition placeRoomDoorSouth(
		MapRoom room,
		int padding
	) {
		int x = Utils.randInt(
			((int) room.x1()) + padding,
			(int) room.x2() - padding
		);
		double y = room.y2();
		return new MapPosition(x, y);
	}

	/**
	 * Door just above the room at y1 - 1, on a random column within the same padded range.
	 */
	public static MapPosition placeRoomDoorNorth(
		MapRoom room,
		int padding
	) {
		int x = Utils.randInt(
			((int) room.x1()) + padding,
			(int) room.x2() - padding
		);
		double y = room.y1() - 1;
		return new MapPosition(x, y);
	}

	/**
	 * Removes zone entities whose map position falls in the area grown by buffer, and clears
	 * blocking, vision, door and trap flags over each removed entity's footprint. Only the
	 * top-left position is tested, so a large entity reaching into the area from outside stays.
	 * Entities without a spatial component are ignored.
	 */
	public static void removeOverlappingFeatures(
		MapZone zone,
		MapArea area,
		int buffer
	) {
		ArrayList<Entity> placedFeatures = zone.entities;
		ArrayList<Entity> toRemove = new ArrayList<Entity>();
		TileMap map = zone.map;
		MapArea compareArea = area.expand(buffer);
		for (Entity feature : placedFeatures) {
			if (feature.mapSpatialComponent == null) {
				continue;
			}
			if (!compareArea.intersects(feature.getMapPosition())) {
				continue;
			}
			toRemove.add(feature);
		}
		for (Entity remove : toRemove) {
			MapPosition position = remove.getMapPosition();
			MapSize size = remove.getMapSize();
			for (int x = position.x; x < position.x + size.width; x++) {
				for (int y = position.y; y < position.y + size.height; y++) {
					map.isBlocked[x][y] = false;
					map.blocksVision[x][y] = false;
					map.isDoor[x][y] = false;
					map.isTrap[x][y] = false;
				}
			}
		}
		placedFeatures.removeAll(toRemove);
	}

	/**
	 * Applies the same rule around each room grown by buffer. An entity near two rooms is
	 * collected twice, which only repeats the flag clearing before removeAll drops it.
	 */
	public static void removeOverlappingFeatures(
		MapZone zone,
		ArrayList<MapRoom> rooms,
		int buffer
	) {
		ArrayList<Entity> placedFeatures = zone.entities;
		ArrayList<Entity> toRemove = new ArrayList<Entity>();
		TileMap map = zone.map;
		for (MapRoom room : rooms) {
			MapRoom roomWidthPadding = room.expand(buffer);
			for (Entity feature : placedFeatures) {
				if (feature.mapSpatialComponent == null) {
					continue;
				}
				if (
					!roomWidthPadding.intersects(feature.getMapPosition())
				) {
					continue;
				}
				toRemove.add(feature);
			}
		}
		for (Entity remove : toRemove) {
			MapPosition position = remove.getMapPosition();
			MapSize size = remove.getMapSize();
			for (int x = position.x; x < position.x + size.width; x++) {
				for (
					int y = position.y;
					y < position.y + size.height;
					y++
				) {
					map.isBlocked[x][y] = false;
					map.blocksVision[x][y] = false;
					map.isDoor[x][y] = false;
					map.isTrap[x][y] = false;
				}
			}
		}
		placedFeatures.removeAll(toRemove);
	}

	/**
	 * Turns each door position into a closed door entity. A Wall reservation on the tile is reset
	 * to None. The tile east of the door then decides orientation: if it is blocked the horizontal
	 * door feature is used, otherwise the vertical one. After the entity is applied to the map and
	 * added to the zone, the wall on the tile is cleared and the tile is set to block movement and
	 * vision.
	 */
	public static void addDoors(
		GameContextService service,
		MapZone zone,
		ArrayList<MapPosition> doors
	) {
		TileMap map = zone.map;
		EntityCreationService entityCreationService =
			service.entityCreationService;
		for (MapPosition door : doors) {
			if (map.tileReservation[door.x][door.y] == ReserveTileType.Wall) {
				map.tileReservation[door.x][door.y] = ReserveTileType.None;
			}
			map.isBlocked[door.x][door.y] = false;
			int x = door.x;
			int y = door.y;
			if (zone.map.isBlocked[x + 1][y]) {
				Entity doorEntity =
					entityCreationService.feature(
						Feature.get("door_horizontal_closed"),
						new MapPosition(x, y)
					);
				entityCreationService.applyFeatureToMap(
					zone.map,
					doorEntity
				);
				zone.entities.add(doorEntity);
			} else {
				Entity doorEntity =
					entityCreationService.feature(
						Feature.get("door_vertical_closed"),
						new MapPosition(x, y)
					);
				entityCreationService.applyFeatureToMap(
					zone.map,
					doorEntity
				);
				zone.entities.add(doorEntity);
			}
			zone.map.clearWalls(x, y, 1, 1);
			zone.map.isBlocked[x][y] = true;
			zone.map.blocksVision[x][y] = true;
		}
	}

	/**
	 * Makes every tile of the area a reserved, blocked, displayed wall with the given wall
	 * texture, and sets both floor layers to floorTextureId.
	 */
	public static void markAsWall(
		TileMap map,
		MapArea area,
		byte wallTextureId,
		byte floorTextureId
	) {
		for (int x = area.x1(); x < area.x2(); x++) {
			for (int y = area.y1(); y < area.y2(); y++) {
				map.tileReservation[x][y] = ReserveTileType.Wall;
				map.isBlocked[x][y] = true;
				map.wallDisplayType[x][y] = 1;
				map.wallStyle[x][y] = wallTextureId;
				map.floorStyle[x][y] = floorTextureId;
				map.floorSubStyle[x][y] = floorTextureId;
			}
		}
	}

	/**
	 * Walks the connection graph from room toward compareRoom with a queue. The head room stays
	 * put while it has an unvisited neighbour: each round adds one neighbour and records the head
	 * in the returned list, and when none are left the head is dropped. The list holds the rooms
	 * that discovered a neighbour, in discovery order and possibly repeated, and never includes
	 * compareRoom. It is empty when both rooms are the same and null when compareRoom is
	 * unreachable.
	 */
	public static ArrayList<MapRoom> shortestPath(
		MapRoom room,
		MapRoom compareRoom
	) {
		ArrayList<MapRoom> shortestPath = new ArrayList<>();
		LinkedList<MapRoom> queue = new LinkedList<>();
		ArrayList<MapRoom> visitedNodes = new ArrayList<>();
		queue.add(room);
		while (queue.size() > 0) {
			MapRoom nextNode = queue.peek();
			if (nextNode == compareRoom) {
				return shortestPath;
			}
			visitedNodes.add(nextNode);
			MapRoom unvisitedNode = null;
			for (MapRoom connected : nextNode.connectedRooms) {
				if (visitedNodes.contains(connected)) {
					continue;
				}
				unvisitedNode = connected;
				break;
			}
			if (unvisitedNode != null) {
				queue.add(unvisitedNode);
				visitedNodes.add(unvisitedNode);
				shortestPath.add(nextNode);
				if (unvisitedNode == compareRoom) {
					return shortestPath;
				}
			} else {
				queue.poll();
			}
		}
		return null;
	}

	public static void getViableSpots(MapArea topStandingArea) {
		ArrayList<MapArea> viableAreas = new ArrayList<>();
	}

	/**
	 * Returns a new list of the rooms, ordered from nearest to farthest by the squared distance
	 * between each room's centre and the bounding-box centre. The input list keeps its order.
	 */
	public static ArrayList<MapRoom> getCenterMostRooms(
		ArrayList<MapRoom> rooms
	) {
		MapArea boundingArea = MapUtil.getBoundingBox(rooms);
		MapPosition boundingAreaCenter = boundingArea.getCenter();
		ArrayList<MapRoom> closestToCenterRooms = rooms
			.stream()
			.sorted(
				Comparator.comparingDouble(x ->
					x.getCenterMapPosition()
						.distanceToSq(boundingAreaCenter)
				)
			)
			.collect(Collectors.toCollection(ArrayList::new));
		return closestToCenterRooms;
	}

	/**
	 * Shifts the rooms so their bounding box starts at (buffer, buffer), then resizes the map to
	 * the box plus buffer on every side. The floor, sub-floor and wall styles are copied across to
	 * the new coordinates.
	 */
	public static void resizeMap(
		MapGenContext map,
		ArrayList<MapRoom> rooms,
		int buffer
	) {
		MapArea boundingBox = getBoundingBox(rooms);
		// shiftX is minus the box's left edge. With the box at (5,3) sized 40 by 30 and buffer 2,
		// each room moves by -5 + 2 = -3 in x, and the map becomes 44 by 34.
		int shiftX = -boundingBox.position.x;
		if (shiftX != 0) {
			boundingBox.position.x = 0;
			for (MapRoom room : rooms) {
				room.position.x += shiftX;
			}
		}
		int shiftY = -boundingBox.position.y;
		if (shiftY != 0) {
			boundingBox.position.y = 0;
			for (MapRoom room : rooms) {
				room.position.y += shiftY;
			}
		}
		for (MapRoom room : rooms) {
			room.position.x += buffer;
			room.position.y += buffer;
		}

		// The style arrays are held before resize so they can be copied from afterwards. Only
		// these three are carried over.
		byte[][] beforeFloorStyle = map.floorStyle;
		byte[][] beforeFloorSubStyle = map.floorSubStyle;
		byte[][] beforeWallStyle = map.wallStyle;
		map.resize(
			boundingBox.size.width + buffer * 2,
			boundingBox.size.height + buffer * 2
		);
		for (int _x = 0; _x < map.width; _x++) {
			// finalX undoes the shift. In the example, new column 2 reads old column 2 + 5 - 2 =
			// 5, the box's old left edge. New columns that map before or past the old array are
			// skipped or end the loop.
			int finalX = _x - shiftX - buffer;
			if (finalX >= beforeFloorStyle.length) {
				break;
			}
			if (finalX < 0) {
				continue;
			}
			for (int _y = 0; _y < map.height; _y++) {
				int finalY = _y - shiftY - buffer;
				if (finalY >= beforeFloorStyle[0].length) {
					break;
				}
				if (finalY < 0) {
					continue;
				}
				map.floorStyle[_x][_y] = beforeFloorStyle[finalX][finalY];
				map.floorSubStyle[_x][_y] =
					beforeFloorSubStyle[finalX][finalY];
				map.wallStyle[_x][_y] = beforeWallStyle[finalX][finalY];
			}
		}
		// Entries that the new area no longer contains are dropped. Doors and placed items are
		// tested at their stored positions, which this method does not move, and shops go when
		// their room has been dropped.
		MapArea area = map.getArea();
		map.rooms.removeIf(room -> !area.contains(room.mapArea()));
		map.doors.removeIf(door -> !area.contains(door.position));
		map.placedEntities.removeIf(e -> !area.contains(e.position));
		map.placedFeatures.removeIf(e -> !area.contains(e.position));
		map.placedMonsters.removeIf(e -> !area.contains(e.position));
		map.placedShops.removeIf(e -> !map.rooms.contains(e.room));
	}

	/**
	 * Marks in visited every tile reachable from the four neighbours of (x, y) through tiles not
	 * reserved as Wall. Wall tiles met along the way are marked but not expanded, so they count as
	 * visited. An explicit stack holds the frontier, so region size does not add call depth.
	 */
	public static void removePockets(
		int x,
		int y,
		TileMap map,
		boolean[][] visited
	) {
		Stack<MapPosition> stack = new Stack<>();
		stack.add(new MapPosition(x - 1, y));
		stack.add(new MapPosition(x + 1, y));
		stack.add(new MapPosition(x, y - 1));
		stack.add(new MapPosition(x, y + 1));
		while (!stack.isEmpty()) {
			MapPosition item = stack.pop();
			if (item.x < 0) {
				continue;
			}
			if (item.x >= map.width) {
				continue;
			}
			if (item.y < 0) {
				continue;
			}
			if (item.y >= map.height) {
				continue;
			}
			if (visited[item.x][item.y]) {
				continue;
			}
			visited[item.x][item.y] = true;
			if (map.tileReservation[item.x][item.y] == ReserveTileType.Wall) {
				continue;
			}
			stack.add(new MapPosition(item.x - 1, item.y));
			stack.add(new MapPosition(item.x + 1, item.y));
			stack.add(new MapPosition(item.x, item.y - 1));
			stack.add(new MapPosition(item.x, item.y + 1));
		}
	}

	/**
	 * Floods from (x, y) through tiles whose floor style differs from fill and counts them. If
	 * fewer than minUpdates are found it returns false and changes nothing. Otherwise every tile
	 * the flood did not reach becomes fill and it returns true. With minUpdates 100, a start
	 * region of 80 tiles leaves the map as it was.
	 */
	public static boolean removePockets(
		TileMap map,
		int x,
		int y,
		int minUpdates,
		FloorStyle fill
	) {
		final byte value = fill.value;
		boolean[][] visited = new boolean[map.width][map.height];
		int updates = removePockets(x, y, map, visited, value);
		if (updates < minUpdates) {
			return false;
		}
		for (int xt = 0; xt < map.width; xt++) {
			for (int yt = 0; yt < map.height; yt++) {
				if (visited[xt][yt]) {
					continue;
				}
				map.floorStyle[xt][yt] = value;
			}
		}
		return true;
	}

	/**
	 * Counts each non-fill tile the flood enters. Tiles already set to fill are marked visited but
	 * stop the flood and are not counted.
	 */
	public static int removePockets(
		int x,
		int y,
		TileMap map,
		boolean[][] visited,
		byte fill
	) {
		Stack<MapPosition> stack = new Stack<>();
		stack.add(new MapPosition(x - 1, y));
		stack.add(new MapPosition(x + 1, y));
		stack.add(new MapPosition(x, y - 1));
		stack.add(new MapPosition(x, y + 1));
		int updates = 0;
		while (!stack.isEmpty()) {
			MapPosition item = stack.pop();
			if (item.x < 0) {
				continue;
			}
			if (item.x >= map.width) {
				continue;
			}
			if (item.y < 0) {
				continue;
			}
			if (item.y >= map.height) {
				continue;
			}
			if (visited[item.x][item.y]) {
				continue;
			}
			visited[item.x][item.y] = true;
			if (map.floorStyle[item.x][item.y] == fill) {
				continue;
			}
			updates++;
			stack.add(new MapPosition(item.x - 1, item.y));
			stack.add(new MapPosition(item.x + 1, item.y));
			stack.add(new MapPosition(item.x, item.y - 1));
			stack.add(new MapPosition(item.x, item.y + 1));
		}
		return updates;
	}

	/**
	 * Floods from (x, y) through tiles not reserved as Wall, then walls in every other non-wall
	 * tile, so only the region connected to the start stays open.
	 */
	public static void removePockets(MapGenContext map, int x, int y) {
		boolean[][] visited = new boolean[map.width][map.height];
		removePockets(x, y, map, visited);
		for (int xt = 0; xt < map.width; xt++) {
			for (int yt = 0; yt < map.height; yt++) {
				if (map.tileReservation[xt][yt] == ReserveTileType.Wall) {
					continue;
				}
				if (visited[xt][yt]) {
					continue;
				}
				map.setWall(xt, yt, 1, 1);
			}
		}
	}

	/**
	 * MapGenContext form of the flood. Like the TileMap form, it marks Wall tiles visited without
	 * crossing them.
	 */
	public static void removePockets(
		int x,
		int y,
		MapGenContext map,
		boolean[][] visited
	) {
		Stack<MapPosition> stack = new Stack<>();
		stack.add(new MapPosition(x - 1, y));
		stack.add(new MapPosition(x + 1, y));
		stack.add(new MapPosition(x, y - 1));
		stack.add(new MapPosition(x, y + 1));
		while (!stack.isEmpty()) {
			MapPosition item = stack.pop();
			if (item.x < 0) {
				continue;
			}
			if (item.x >= map.width) {
				continue;
			}
			if (item.y < 0) {
				continue;
			}
			if (item.y >= map.height) {
				continue;
			}
			if (visited[item.x][item.y]) {
				continue;
			}
			visited[item.x][item.y] = true;
			if (map.tileReservation[item.x][item.y] == ReserveTileType.Wall) {
				continue;
			}
			stack.add(new MapPosition(item.x - 1, item.y));
			stack.add(new MapPosition(item.x + 1, item.y));
			stack.add(new MapPosition(item.x, item.y - 1));
			stack.add(new MapPosition(item.x, item.y + 1));
		}
	}

	/**
	 * Returns an intact carpet 65 percent of the time and a worn one otherwise. The overload takes
	 * the intact chance as an argument.
	 */
	public static PlaceableFeature getPossiblyWornCarpet() {
		if (Utils.roll(0.65)) {
			return new PlaceableFeature(Feature.get("desertcrypt_carpet"));
		} else {
			return new PlaceableFeature(
				Feature.get("desertcrypt_carpet_worn")
			);
		}
	}

	public static PlaceableFeature getPossiblyWornCarpet(double chance) {
		if (Utils.roll(chance)) {
			return new PlaceableFeature(Feature.get("desertcrypt_carpet"));
		} else {
			return new PlaceableFeature(
				Feature.get("desertcrypt_carpet_worn")
			);
		}
	}

	/**
	 * Returns an intact tapestry 65 percent of the time and a worn one otherwise. The overload
	 * takes the intact chance as an argument.
	 */
	public static PlaceableFeature getPossiblyWornTapestry() {
		if (Utils.roll(0.65)) {
			return new PlaceableFeature(Feature.get("desertcrypt_tapestry"));
		} else {
			return new PlaceableFeature(
				Feature.get("desertcrypt_tapestry_worn")
			);
		}
	}

	public static PlaceableFeature getPossiblyWornTapestry(double chance) {
		if (Utils.roll(chance)) {
			return new PlaceableFeature(Feature.get("desertcrypt_tapestry"));
		} else {
			return new PlaceableFeature(
				Feature.get("desertcrypt_tapestry_worn")
			);
		}
	}

	/**
	 * Splits randFloat into quarters: below 0.25 a brazier, below 0.5 an extinguished torch stand,
	 * below 0.75 a broken one, and otherwise the lit torch stand.
	 */
	public static String getCryptLight() {
		String thisFeature = "desertcrypt_torchstand";
		float featureRoll = Utils.randFloat();
		if (featureRoll < 0.25) {
			thisFeature = "desertcrypt_brazier";
		} else if (featureRoll < 0.5) {
			thisFeature = "desertcrypt_torchstand_extinguished";
		} else if (featureRoll < 0.75) {
			thisFeature = "desertcrypt_torchstand_broken";
		}
		return thisFeature;
	}

	/**
	 * Half the time returns a statue from getStatue with no loot; otherwise returns an urn,
	 * lootable as requested.
	 */
	public static PlaceableFeature getUrnOrStatue(boolean isLootable) {
		String thisFeature = "urn_1";
		float featureRoll = Utils.randFloat();
		if (featureRoll < 0.5) { // statue
			thisFeature = MapUtil.getStatue();
			return new PlaceableFeature(Feature.get(thisFeature));
		} else {
			return MapUtil.getUrn(isLootable);
		}
	}

	/**
	 * A lootable sarcophagus carries the 'crypt_sarcophagus' loot table and the
	 * 'summon_nearby_enemy' immediate effect. The plain one carries neither.
	 */
	public static PlaceableFeature getSarcophagusNorth(boolean isLootable) {
		String thisFeature = "sarcophagus_small_north";
		if (isLootable) {
			return new PlaceableFeature(
				Feature.get(thisFeature),
				LootTableBank.instance.get("crypt_sarcophagus"),
				ImmediateEffectBank.instance.get("summon_nearby_enemy")
			);
		} else {
			return new PlaceableFeature(Feature.get(thisFeature));
		}
	}

	/**
	 * A lootable urn carries the 'desert_crypt_urn' loot table and the same immediate effect as
	 * the sarcophagus.
	 */
	public static PlaceableFeature getUrn(boolean isLootable) {
		String thisFeature = "urn_1";
		if (isLootable) {
			return new PlaceableFeature(
				Feature.get(thisFeature),
				LootTableBank.instance.get("desert_crypt_urn"),
				ImmediateEffectBank.instance.get("summon_nearby_enemy")
			);
		} else {
			return new PlaceableFeature(Feature.get(thisFeature));
		}
	}

	/**
	 * Below 0.33 returns the wizard statue, below 0.66 the mother, and otherwise the warrior,
	 * about 34 percent of the time.
	 */
	public static String getStatue() {
		String thisStatue = "desertcrypt_statue_warrior";
		float featureRoll = Utils.randFloat();
		if (featureRoll < 0.33) {
			thisStatue = "desertcrypt_statue_wizard";
		} else if (featureRoll < 0.66) {
			thisStatue = "desertcrypt_statue_mother";
		}
		return thisStatue;
	}

	/**
	 * With the given chance, places one cave-in pattern against a room wall, padded by one tile on
	 * the side facing the room. A coin flip picks the north-east pattern, fitted to the north or
	 * east wall, or the south-west pattern, fitted to the south or west wall, so each placement
	 * gets a quarter of the chance. A failed placement is ignored.
	 */
	public static void placeCaveIn(MapGenContext map, MapRoom mapRoom, double chance) {
		if (!Utils.roll(chance)) {
			return;
		}
		boolean isHorizontal = Utils.roll(0.5);
		if (isHorizontal) {
			boolean isWest = Utils.roll(0.5);
			if (isWest) {
				PlacementRequest.placePattern(
					new CaveInNorthEast_Placeable_FeaturePattern()
				)
				.atLocation(PlacementLocation.NorthFitted)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, mapRoom);
			} else {
				PlacementRequest.placePattern(
					new CaveInNorthEast_Placeable_FeaturePattern()
				)
				.atLocation(PlacementLocation.EastFitted)
				.withWestPadding(1)
				.applyTo(map.tileReservation, mapRoom);
			}
		} else {
			boolean isSouth = Utils.roll(0.5);
			if (isSouth) {
				PlacementRequest.placePattern(
					new CaveInSouthWest_Placeable_FeaturePattern()
				)
				.atLocation(PlacementLocation.SouthFitted)
				.withNorthPadding(1)
				.applyTo(map.tileReservation, mapRoom);
			} else {
				PlacementRequest.placePattern(
					new CaveInSouthWest_Placeable_FeaturePattern()
				)
				.atLocation(PlacementLocation.WestFitted)
				.withEastPadding(1)
				.applyTo(map.tileReservation, mapRoom);
			}
		}
	}

	/**
	 * Rolls 1 to 3. On 1 or 2, one north wall torch is placed, padded a tile from each side. On 3,
	 * a pair of side torches is tried, one west and one east.
	 */
	public static void placeWalltorches(MapGenContext map, MapRoom room) {
		switch (Utils.randInt(1, 3)) {
			case 1:
			case 2:
				{
					PlacementRequest.placeFeature(
						"desertcrypt_walltorch_north"
					)
					.atLocation(PlacementLocation.NorthFitted)
					.withEastPadding(1)
					.withWestPadding(1)
					.applyTo(map.tileReservation, room);
					break;
				}
			case 3:
				{
					boolean successW = PlacementRequest.placeFeature(
						"desertcrypt_walltorch_west"
					)
					.atLocation(PlacementLocation.WestFitted)
					.withNorthPadding(1)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);
					boolean successE = PlacementRequest.placeFeature(
						"desertcrypt_walltorch_east"
					)
					.atLocation(PlacementLocation.EastFitted)
					.withNorthPadding(1)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);
					// If exactly one of the pair succeeded, the missing side is retried up to five
					// times. When both succeeded or both failed, the loop ends at once, so a lone
					// torch remains only if every retry fails.
					for (int x = 0; x < 5; ++x) {
						if (successW && !successE) {
							successE =
								PlacementRequest
									.placeFeature(
										"desertcrypt_walltorch_east"
									)
									.atLocation(
										PlacementLocation.EastFitted
									)
									.withNorthPadding(
										1
									)
									.withSouthPadding(
										1
									)
									.applyTo(
										map.tileReservation,
										room
									);
						} else {
							if (!successE || successW) {
								break;
							}
							successW =
								PlacementRequest
									.placeFeature(
										"desertcrypt_walltorch_west"
									)
									.atLocation(
										PlacementLocation.WestFitted
									)
									.withNorthPadding(
										1
									)
									.withSouthPadding(
										1
									)
									.applyTo(
										map.tileReservation,
										room
									);
						}
					}
					break;
				}
		}
	}

	/**
	 * With a 66 percent chance, places one or two bone pieces near the room centre with a tile of
	 * padding, stopping at the first failed placement.
	 */
	public static void placeBones(MapGenContext map, MapRoom mapRoom) {
		if (!Utils.roll(0.66)) {
			return;
		}
		// Utils.randInt(1, 2) is drawn again on every loop test. The first pass always runs, and a
		// second runs only when that fresh draw is 2, giving one or two pieces.
		for (int x = 0; x < Utils.randInt(1, 2); ++x) {
			boolean success = PlacementRequest.placeFeature(
				MapUtil.getBones()
			)
			.atLocation(PlacementLocation.Center)
			.withPadding(1)
			.applyTo(map.tileReservation, mapRoom);
			if (!success) {
				return;
			}
		}
	}

	/**
	 * The first entry is one of four floor-bone variants, chosen when the array is built.
	 * Arrays.asList writes through to the array, so if Utils.shuffle shuffles in place, bones[0]
	 * ends up a random one of the three entries.
	 */
	public static String getBones() {
		String[] bones = {
			"desertcrypt_floorbones_0" + Utils.randInt(1, 4),
			"desertcrypt_skullpilesmall_01",
			"desertcrypt_skullpilelarge_01",
		};
		Utils.shuffle(Arrays.asList(bones));
		return bones[0];
	}

	/**
	 * With a 33 percent chance, places one to three hay patches at the room centre, stopping at
	 * the first failure.
	 */
	public static void placeDebris(MapGenContext map, MapRoom mapRoom) {
		if (!Utils.roll(0.33)) {
			return;
		}
		int debrisToPlace = Utils.randInt(1, 3);
		for (int x = 0; x < debrisToPlace; ++x) {
			boolean success = PlacementRequest.placeFeature(
				MapUtil.getDebris()
			)
			.atLocation(PlacementLocation.Center)
			.applyTo(map.tileReservation, mapRoom);
			if (!success) {
				return;
			}
		}
	}

	/**
	 * Even split between two hay patch variants.
	 */
	private static String getDebris() {
		float featureRoll = Utils.randFloat();
		if (featureRoll <= 0.5) {
			return "farm_haypatch_05";
		} else {
			return "farm_haypatch_06";
		}
	}

	/**
	 * Rock variants at 45, 35 and 20 percent. The final return only covers a roll above 1.0.
	 */
	public static String getRandomRock() {
		double roll = Utils.randDouble();
		if (roll < 0.45) {
			return "cave_rock_01";
		} else if (roll < 0.8) {
			return "cave_rock_02";
		} else if (roll <= 1.0) {
			return "cave_rock_03";
		}
		return "cave_rock_01";
	}

	/**
	 * Heat rock variants at 37, 37 and 26 percent.
	 */
	public static String getRandomHeatRock() {
		double roll = Utils.randDouble();
		if (roll < 0.37) {
			return "cave_heat_rock_01";
		} else if (roll < 0.74) {
			return "cave_heat_rock_02";
		} else if (roll <= 1.0) {
			return "cave_heat_rock_03";
		}
		return "cave_heat_rock_01";
	}

	/**
	 * Desert island rock variants at 37, 37 and 26 percent.
	 */
	public static String getRandomDesertIslandRock() {
		double roll = Utils.randDouble();
		if (roll < 0.37) {
			return "desert_islandrock_01";
		} else if (roll < 0.74) {
			return "desert_islandrock_02";
		} else if (roll <= 1.0) {
			return "desert_islandrock_03";
		}
		return "desert_islandrock_01";
	}

	/**
	 * Collects the tiles of waterFloor in the area that have at least one unblocked neighbour
	 * among the eight.
	 */
	public static ArrayList<MapPosition> getWaterEdgeSpots(
		MapGenContext map,
		MapArea roomArea,
		byte waterFloor
	) {
		ArrayList<MapPosition> waterEdgeSpots = new ArrayList<>();
		for (int x = roomArea.x1(); x < roomArea.x2(); x++) {
			for (int y = roomArea.y1(); y < roomArea.y2(); y++) {
				if (map.floorStyle[x][y] != waterFloor) {
					continue;
				}
				if (!MapUtil.isNextToLand(map, x, y)) {
					continue;
				}
				waterEdgeSpots.add(new MapPosition(x, y));
			}
		}
		return waterEdgeSpots;
	}

	/**
	 * Counts all eight neighbours, diagonals included, that isWalkable rejects, giving a value
	 * from 0 to 8.
	 */
	public static int orthogonalBlockedTiles(WalkableMap map, int xC, int yC) {
		int count = 0;
		if (!map.isWalkable(xC + 1, yC)) {
			count++;
		}
		if (!map.isWalkable(xC - 1, yC)) {
			count++;
		}
		if (!map.isWalkable(xC, yC + 1)) {
			count++;
		}
		if (!map.isWalkable(xC, yC - 1)) {
			count++;
		}
		if (!map.isWalkable(xC + 1, yC + 1)) {
			count++;
		}
		if (!map.isWalkable(xC - 1, yC - 1)) {
			count++;
		}
		if (!map.isWalkable(xC + 1, yC - 1)) {
			count++;
		}
		if (!map.isWalkable(xC - 1, yC + 1)) {
			count++;
		}
		return count;
	}

	/**
	 * Counts all eight neighbours, diagonals included, that isTrap reports, giving a value from 0
	 * to 8.
	 */
	public static int orthogonalTrapTiles(TileMap map, int xC, int yC) {
		int count = 0;
		if (map.isTrap(xC + 1, yC)) {
			count++;
		}
		if (map.isTrap(xC - 1, yC)) {
			count++;
		}
		if (map.isTrap(xC, yC + 1)) {
			count++;
		}
		if (map.isTrap(xC, yC - 1)) {
			count++;
		}
		if (map.isTrap(xC + 1, yC + 1)) {
			count++;
		}
		if (map.isTrap(xC - 1, yC - 1)) {
			count++;
		}
		if (map.isTrap(xC + 1, yC - 1)) {
			count++;
		}
		if (map.isTrap(xC - 1, yC + 1)) {
			count++;
		}
		return count;
	}

	/**
	 * Counts wall neighbours: all eight with includeCorners, and only the four that share an edge
	 * without it. Off-map neighbours are skipped, so tiles on the map edge never count the border
	 * as wall.
	 */
	public static int adjacentWallCount(MapGenContext map, int xC, int yC, boolean includeCorners) {
		int count = 0;
		for (int x = -1; x < 2; x++) {
			int xR = xC + x;
			for (int y = -1; y < 2; y++) {
				if (x == 0 && y == 0) {
					continue;
				}

				if (!includeCorners) {
					boolean isCorner = (x == -1 || x == 1) && (y == -1 || y == 1);
					if (isCorner) {
						continue;
					}
				}

				int yR = yC + y;
				if (!map.isInBounds(xR, yR)) {
					continue;
				}
				if (map.isWall(xR, yR)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts the neighbours among the eight that isWalkable rejects. Coordinates are passed
	 * unchecked, so off-map handling is left to isWalkable.
	 */
	public static int adjacentBlockedTiles(WalkableMap map, int xC, int yC) {
		int count = 0;
		for (int x = -1; x < 2; x++) {
			int xR = xC + x;
			for (int y = -1; y < 2; y++) {
				if (x == 0 && y == 0) {
					continue;
				}
				int yR = yC + y;
				if (!map.isWalkable(xR, yR)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns true at the first unblocked neighbour among the eight. There is no bounds check, so
	 * the tile must lie at least one tile inside the map.
	 */
	private static boolean isNextToLand(MapGenContext map, int xC, int yC) {
		for (int x = -1; x < 2; x++) {
			int xR = xC + x;
			for (int y = -1; y < 2; y++) {
				if (x == 0 && y == 0) {
					continue;
				}
				int yR = yC + y;
				if (map.isBlocked[xR][yR]) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Reserves a width by height box at the placed item's position, grown by padding. This happens
	 * only when the request succeeded and produced an item.
	 */
	public static void reserveSurroundingArea(
			MapGenContext map,
		dot.mapgen4.PlacementRequestResult result,
		int width,
		int height,
		int padding
	) {
		if (!result.isSuccess) {
			return;
		}
		if (result.placedItem == null) {
			return;
		}
		MapPosition position = result.placedItem.position;
		MapArea area = new MapArea(position.x, position.y, width, height);
		area = area.expand(padding);
		FeatureSpaceReserver placementRequest = new FeatureSpaceReserver();
		placementRequest.reserveSpace(map.tileReservation, area);
	}

	/**
	 * Reserves a square of side 2 * padding + 1 centred on position, using the given reservation
	 * type. Padding 2 covers a 5 by 5 square starting at (x - 2, y - 2).
	 */
	public static void reserveSurroundingArea(
			TileMap map,
			MapPosition position,
			int padding,
			byte reserveType
	) {
		MapArea area = new MapArea(
			position.x - padding,
			position.y - padding,
			padding * 2 + 1,
			padding * 2 + 1
		);
		FeatureSpaceReserver placementRequest = new FeatureSpaceReserver();
		placementRequest.reserveSpace(map.tileReservation, area, reserveType);
	}

	/**
	 * Reserves the width by height box at position, grown by padding.
	 */
	public static void reserveSurroundingArea(
			MapGenContext map,
			MapPosition position,
			int width,
			int height,
			int padding
	) {
		MapArea area = new MapArea(position.x, position.y, width, height);
		area = area.expand(padding);
		FeatureSpaceReserver placementRequest = new FeatureSpaceReserver();
		placementRequest.reserveSpace(map.tileReservation, area);
	}

	/**
	 * Searches for a spawn tile within three tiles of the entity.
	 */
	public static MapPosition getSpawnLocation(GameContextService service, Entity entity) {
		return MapUtil.getSpawnLocation(service, entity, 3);
	}

	/**
	 * Returns a random free tile within distance of the entity, or null when there is no entity or
	 * no active map. A tile qualifies if it is walkable and not a door and, for the player,
	 * visible in the player's field of view. Tiles holding an entity of the same alignment within
	 * four tiles are then removed. The entity's alignment component is read without a check, so it
	 * must exist.
	 */
	public static MapPosition getSpawnLocation(GameContextService service, Entity entity, int distance) {
		if (entity == null) {
			return null;
		}
		final boolean isPlayer = entity.isPlayer();
		FieldOfView fov = service.playerFov;
		MapPosition center = entity.getMapPosition();
		ArrayList<MapPosition> possibleTiles = new ArrayList<>();
		TileMap activeMap = service.activeMap;
		if (activeMap == null) {
			Logger.warning("Attempt to get spawn location but activeMap is null");
			return null;
		}
		for (int x = -distance; x <= distance; x++) {
			for (int y = -distance; y <= distance; y++) {
				int xCo = center.x + x;
				int yCo = center.y + y;
				if (!activeMap.isWalkable(xCo, yCo)) {
					continue;
				}
				if (activeMap.isDoor(xCo, yCo)) {
					continue;
				}
				if (isPlayer && !fov.isVisible(xCo, yCo)) {
					continue;
				}
				possibleTiles.add(new MapPosition(xCo, yCo));
			}
		}
		final byte casterAlignment = entity.alignmentComponent.alignment;
		List<Entity> nearby = service.mapRegionService
			.getNearbyEntities(center, 4)
			.stream()
			.filter(x -> x.alignmentComponent != null)
			.filter(x -> x.alignmentComponent.alignment == casterAlignment)
			.collect(Collectors.toList());
		for (Entity nearbyEntity : nearby) {
			MapPosition entityPosition = nearbyEntity.getMapPosition();
			MapPosition position = possibleTiles
				.stream()
				.filter(e -> e.equals(entityPosition))
				.findFirst()
				.orElse(null);
			if (position == null) {
				continue;
			}
			possibleTiles.remove(position);
		}
		return Utils.randomItem(possibleTiles);
	}

	/**
	 * Lists every tile inside the room whose reservation is Reserved. Wall and other values are
	 * left out.
	 */
	public static ArrayList<MapPosition> getReserveTiles(MapGenContext map, MapRoom room) {
		ArrayList<MapPosition> reservedTiles = new ArrayList<>();
		MapArea roomArea = room.mapArea();
		for (int x = roomArea.x1(); x < roomArea.x2(); x++) {
			for (int y = roomArea.y1(); y < roomArea.y2(); y++) {
				if (map.tileReservation[x][y] == ReserveTileType.Reserved) {
					reservedTiles.add(new MapPosition(x, y));
				}
			}
		}
		return reservedTiles;
	}

	/**
	 * Builds the room decorator for a requested NPC. Governors get a house with the NPC's
	 * identity, plus dialog and type keys from the faction of the context's owning alignment when
	 * that alignment exists. Sagohai and Collector houses get only the entity id. Every other type
	 * goes through the switch, and types without a building return null.
	 */
	public static RoomDecorator getDecorator(NpcSlot requestedNpc, MapGenContext context) {
		NpcType questSource = requestedNpc.npcType;
		if (questSource == NpcType.Governor) {
			GovernorHouseRoomDecorator house = new GovernorHouseRoomDecorator();
			house.setNpcIdentity(
				requestedNpc.entityId,
				requestedNpc.name,
				requestedNpc.nameText,
				requestedNpc.physique
			);
			AlignmentData alignment = AlignmentBank.instance.getSafe(context.owningAlignment);
			if (alignment != null) {
				int factionId = alignment.factionId;
				Faction faction = FactionBank.instance.get(factionId);
				house.governorDialogKey = faction.governorDialogKey;
				house.governorTypeKey = faction.governorTypeKey;
			}
			return house;
		}
		if (questSource.equals(NpcType.Sagohai)) {
			SagohaiHouseRoomDecorator shop = new SagohaiHouseRoomDecorator();
			shop.entityId = requestedNpc.entityId;
			return shop;
		}
		if (questSource.equals(NpcType.Collector)) {
			CollectorHouseRoomDecorator shop = new CollectorHouseRoomDecorator();
			shop.entityId = requestedNpc.entityId;
			return shop;
		}
		RoomDecorator decorator;
		decorator =
			switch (questSource) {
				case Adventurer -> null;
				case Innkeeper -> null;
				case Civilian -> null;
				case GuardCaptain -> null;
				case Guard -> null;
				case Farmer -> null;
				case None -> null;
				case DruidBaker -> new KeepersBakeryRoomDecorator();
				case DruidCleric -> new KeepersClericRoomDecorator();
				case DruidClothier -> new KeepersRobesRoomDecorator();
				case DruidEnchanter -> new KeepersEnchanterRoomDecorator();
				case DruidHealer -> new KeepersHealerRoomDecorator();
				case DruidMember -> new KeepersGuildHouseRoomDecorator();
				case DruidStaffsmith -> new KeepersStaffsmithRoomDecorator();
				case DruidTrader -> new KeepersTraderRoomDecorator();
				case Apothecary -> new ApothecaryShopRoomDecorator();
				case Archery -> new ArcheryShopRoomDecorator();
				case Bakery -> new BakeryShopRoomDecorator();
				case BlacksmithArmourer -> new BlacksmithArmoryShopRoomDecorator();
				case BlacksmithBlades -> new BlacksmithBladesShopRoomDecorator();
				case BlacksmithBludgeons -> new BlacksmithBludgeonsShopRoomDecorator();
				case Fightmaster -> new FightmasterShopRoomDecorator();
				case Blacksmith -> new BlacksmithShopRoomDecorator();
				case Book -> new BookShopRoomDecorator();
				case Botany -> new BotanyShopRoomDecorator();
				case Butcher -> new ButcherShopRoomDecorator();
				case Clothing -> new ClothingShopRoomDecorator();
				case General -> new GeneralStoreShopRoomDecorator();
				case Grocer -> new GrocerShopRoomDecorator();
				case Marketplace -> new MarketplaceShopRoomDecorator();
				case Medicine -> new MedicineShopRoomDecorator();
				case Potion -> new PotionShopRoomDecorator();
				case Variety -> new VarietyShopRoomDecorator();
				default -> null;
			};
		// Each decorator built by the switch is cast to HasNpcIdentity, so every class listed
		// there must implement it or the cast throws.
		if (decorator != null) {
			((HasNpcIdentity)decorator).setNpcIdentity(
				requestedNpc.entityId,
				requestedNpc.name,
				requestedNpc.nameText,
				requestedNpc.physique
			);
		}
		// Faction shop keys apply only to decorators from the switch, because the three early
		// returns never reach this point.
		if (decorator instanceof HasFactionShop factionShop) {
			applyFactionShopKey(factionShop, context);
		}
		return decorator;
	}

	/**
	 * Replaces the decorator's shop key with the faction's town version of it, found through the
	 * owning alignment's faction. Nothing changes when the alignment is unknown.
	 */
	private static void applyFactionShopKey(HasFactionShop factionShop, MapGenContext context) {
		AlignmentData alignment = AlignmentBank.instance.getSafe(context.owningAlignment);
		if (alignment == null) {
			return;
		}
		Faction faction = FactionBank.instance.get(alignment.factionId);
		factionShop.setShopKey(
			faction.getTownShopKey(
				factionShop.getShopKey()
			)
		);
	}

	/**
	 * Returns a strip padding tiles deep along one random side of the room, kept one tile away
	 * from it: 1 above, 2 right, 3 below, 4 left. For a room at (10,10) sized 8 by 6 with padding
	 * 2, direction 1 gives (7,7) sized 14 by 2, which leaves row 9 between the strip and the room.
	 * The final null is reached only if randInt returns a value outside 1 to 4.
	 */
	public static MapArea getRandomPerimeterArea(MapArea roomArea, int padding) {
		int direction = Utils.randInt(1, 4);
		if (direction == 1) {
			return new MapArea(
				roomArea.x1() - padding - 1,
				roomArea.y1() - padding - 1,
				roomArea.size.width + padding * 2 + 2,
				padding
			);
		} else if (direction == 2) {
			return new MapArea(
				roomArea.x2() + 1,
				roomArea.y1() - padding - 1,
				padding,
				roomArea.size.height + padding * 2 + 2
			);
		} else if (direction == 3) {
			return new MapArea(
				roomArea.x1() - padding - 1,
				roomArea.y2() + 1,
				roomArea.size.width + padding * 2 + 2,
				padding
			);
		} else if (direction == 4) {
			return new MapArea(
				roomArea.x1() - padding - 1,
				roomArea.y1() - padding - 1,
				padding,
				roomArea.size.height + padding * 2 + 2
			);
		}
		return null;
	}

	/**
	 * Cuts each hallway into pieces chopDistance long along its longer side, each keeping the
	 * hallway's full thickness; wide and square hallways are cut along x. Pieces start one tile in
	 * and continue while the start is below x2 - chopDistance. A hallway from x 0 to 20 cut by 5
	 * gives pieces at 1, 6 and 11, so tiles 0 and 16 to 19 belong to no piece.
	 */
	public static ArrayList<MapRoom> chopHallways(
		ArrayList<MapRoom> hallways,
		int chopDistance
	) {
		ArrayList<MapRoom> choppedHallways = new ArrayList<>();
		for (MapRoom hallway : hallways) {
			if (hallway.size.width >= hallway.size.height) {
				double yStart = hallway.position.y;
				int width = hallway.size.width - chopDistance;
				for (
					double x = hallway.x1() + 1;
					x < hallway.x2() - chopDistance;
					x += chopDistance
				) {
					MapRoom hallwayNode = new MapRoom(
						x,
						yStart,
						chopDistance,
						hallway.size.height
					);
					choppedHallways.add(hallwayNode);
				}
			} else {
				double xStart = hallway.position.x;
				int height = hallway.size.height - chopDistance;
				for (
					double y = hallway.y1() + 1;
					y < hallway.y2() - chopDistance;
					y += chopDistance
				) {
					MapRoom hallwayNode = new MapRoom(
						xStart,
						y,
						hallway.size.width,
						chopDistance
					);
					choppedHallways.add(hallwayNode);
				}
			}
		}
		return choppedHallways;
	}

	/**
	 * Places a pit of 2 to 5 tiles each way, never more than the area size minus 2, at a random
	 * spot that keeps at least one tile between the pit and the area edge. An area under 4 tiles
	 * in either direction gets nothing. For an 8 by 6 area, the height is 2 to 4, and a width of 3
	 * may start at x offsets 1 to 4.
	 */
	public static void placeRandomPit(
		MapGenContext map,
		MapArea area,
		byte floorStyle
	) {
		int maxWidth = Math.min(5, area.size.width - 2);
		int maxHeight = Math.min(5, area.size.height - 2);
		if (maxWidth < 2 || maxHeight < 2) {
			return;
		}
		int width = Utils.randInt(2, maxWidth);
		int height = Utils.randInt(2, maxHeight);
		int minX = 1;
		int maxX = area.size.width - width - 1;
		int minY = 1;
		int maxY = area.size.height - height - 1;
		int x = Utils.randInt(minX, maxX);
		int y = Utils.randInt(minY, maxY);
		MapArea placeArea = new MapArea(
			area.x1() + x,
			area.y1() + y,
			width,
			height
		);
		MapUtil.placePit(map, placeArea, floorStyle);
	}

	/**
	 * Sets floorStyle over the area, blocks it and reserves it, leaving tiles with a Wall
	 * reservation untouched.
	 */
	public static void placePit(
		MapGenContext map,
		MapArea area,
		byte floorStyle
	) {
		for (int x = area.x1(); x < area.x2(); x++) {
			for (int y = area.y1(); y < area.y2(); y++) {
				if (map.tileReservation[x][y] == ReserveTileType.Wall) {
					continue;
				}
				map.floorStyle[x][y] = floorStyle;
				map.isBlocked[x][y] = true;
				map.tileReservation[x][y] = ReserveTileType.Reserved;
			}
		}
	}

	/**
	 * Returns a copy of doors without the ones isDoorGood rejects. Each door is tested against the
	 * shrinking copy, so order matters: of two adjacent doors A and B, A is dropped for being next
	 * to B, and B then survives because A is already gone.
	 */
	public static ArrayList<MapPosition> selectGoodDoors(
			MapGenContext map,
		ArrayList<MapRoom> hallways,
		ArrayList<MapPosition> doors,
		boolean areEmpty
	) {
		ArrayList<MapPosition> goodDoors = new ArrayList<>(doors);
		for (MapPosition door : doors) {
			if (!MapUtil.isDoorGood(door, goodDoors, hallways, map, areEmpty)) {
				goodDoors.remove(door);
			}
		}
		return goodDoors;
	}

	/**
	 * Runs the full check, including the adjacent-door test.
	 */
	public static ArrayList<MapPosition> selectGoodDoors(
			MapGenContext map,
		ArrayList<MapRoom> hallways,
		ArrayList<MapPosition> doors
	) {
		return MapUtil.selectGoodDoors(map, hallways, doors, false);
	}

	/**
	 * Rejects a door that lies inside a hallway copy shortened by one in width and height. Unless
	 * areEmpty, it also rejects a door within one tile of another door. Each scan is skipped with
	 * a warning when its list has 250 or more entries. A door that passes still needs Wall
	 * reservations on both its west and east sides, or both its north and south sides.
	 */
	private static boolean isDoorGood(
		MapPosition door,
		ArrayList<MapPosition> doors,
		ArrayList<MapRoom> hallways,
			MapGenContext map,
		boolean areEmpty
	) {

		if (hallways.size() < 250) {
			for (MapRoom corridorHallway : hallways) {
				MapRoom cloned = corridorHallway.copy();
				cloned.size.width -= 1;
				cloned.size.height -= 1;
				if (!cloned.contains(door)) {
					continue;
				}
				return false;
			}
		} else {
			Logger.warning("Skipping hallway check.");
		}

		if (!areEmpty) {
			if (doors.size() < 250) {
				for (MapPosition compareDoor : doors) {
					// Identity comparison skips only this exact object, so a separate position
					// object with equal coordinates is still compared.
					if (compareDoor == door) {
						continue;
					}
					if (door.lineDistanceTo(compareDoor) > 1) {
						continue;
					}
					return false;
				}
			} else {
				Logger.warning("Skipping door check.");
			}
		}

		// These reads are not bounds-checked, so a door must lie at least one tile inside the map.
		boolean westWall = map.tileReservation[door.x - 1][door.y] == ReserveTileType.Wall;
		boolean eastWall = map.tileReservation[door.x + 1][door.y] == ReserveTileType.Wall;
		if (westWall && eastWall) {
			return true;
		}
		boolean northWall = map.tileReservation[door.x][door.y - 1] == ReserveTileType.Wall;
		boolean southWall = map.tileReservation[door.x][door.y + 1] == ReserveTileType.Wall;
		if (northWall && southWall) {
			return true;
		}
		return false;
	}

	/**
	 * Averages the tiles' coordinates; (0,0), (4,0) and (2,6) give (2,2).
	 */
	public static MapPosition getCenter(ArrayList<MapPosition> tiles) {
		double sumX = 0;
		double sumY = 0;
		for (MapPosition pos : tiles) {
			sumX += pos.x;
			sumY += pos.y;
		}
		double centerX = sumX / tiles.size();
		double centerY = sumY / tiles.size();
		return new MapPosition(centerX, centerY);
	}

	/**
	 * Unlike getBoundingBox, width and height are the maximum minus the minimum coordinate. Tiles
	 * (2,3) and (5,7) give (2,3) sized 3 by 4, and a single tile gives size 0.
	 */
	public static MapArea getBoundingArea(List<MapPosition> tiles) {
		double minX = Integer.MAX_VALUE;
		double maxX = Integer.MIN_VALUE;
		double minY = Integer.MAX_VALUE;
		double maxY = Integer.MIN_VALUE;

		for (MapPosition tile : tiles) {
			if (tile.x < minX) {
				minX = tile.x;
			}
			if (tile.y < minY) {
				minY = tile.y;
			}
			if (tile.x > maxX) {
				maxX = tile.x;
			}
			if (tile.y > maxY) {
				maxY = tile.y;
			}
		}

		return new MapArea(
			(int) minX,
			(int) minY,
			(int) (maxX - minX),
			(int) (maxY - minY)
		);
	}

	/**
	 * Places fence pieces on the given absolute tiles, each of which must lie inside the room.
	 * Each piece is chosen by which neighbouring tiles also hold fence. First, one to four random
	 * edge tiles are removed from possibleFences, which changes the caller's list and leaves gaps
	 * in the fence.
	 */
	public static void fenceInArea(
		List<MapPosition> possibleFences,
		List<MapPosition> edgeFences,
		MapGenContext map,
		MapRoom room
	) {
		final int roomX = (int) room.position.x;
		final int roomY = (int) room.position.y;
		// The grid has a one-tile margin and each position is stored at its offset plus 1, so
		// neighbour reads for fences on the room's edge stay inside the array.
		boolean[][] fenceMap = new boolean[room.size.width + 2][room.size.height + 2];
		for (MapPosition position : possibleFences) {
			fenceMap[position.x + 1 - roomX][position.y + 1 - roomY] = true;
		}
		List<MapPosition> removedEdges = Utils.randomItems(edgeFences, Utils.randInt(1, 4));
		for (MapPosition edge : removedEdges) {
			possibleFences.remove(edge);
			fenceMap[edge.x + 1 - roomX][edge.y + 1 - roomY] = false;
		}
		for (MapPosition position : possibleFences) {
			//pick the fence piece from which neighbouring tiles have fences
			int xFenceMap = position.x + 1 - roomX;
			int yFenceMap = position.y + 1 - roomY;
			// n reads y - 1, s reads y + 1, e reads x - 1 and w reads x + 1 in the fence grid.
			boolean n = fenceMap[xFenceMap][yFenceMap - 1];
			boolean e = fenceMap[xFenceMap - 1][yFenceMap];
			boolean s = fenceMap[xFenceMap][yFenceMap + 1];
			boolean w = fenceMap[xFenceMap + 1][yFenceMap];
			int xCo = position.x - roomX;
			int yCo = position.y - roomY;
			// Isolated fences and fences with all four neighbours both take farm_fence_13. The
			// branch with neighbours only at x - 1 and x + 1 picks variant 1 or 2 at random. A
			// tile with exactly three fenced neighbours matches no branch and gets no piece.
			if (n && e && s && w) {
				place("farm_fence_13", xCo, yCo, map, room);
			} else
			if (!n && !e && !s && !w) {
				place("farm_fence_13", xCo, yCo, map, room);
			} else
			if (!n && !e && s && w) {
				//NE
				place("farm_fence_9", xCo, yCo, map, room);
			} else
			if (!n && e && !s && w) {
				//NS
				place("farm_fence_" + Utils.randInt(1, 2), xCo, yCo, map, room);
			} else
			if (!n && e && s && !w) {
				//NW
				place("farm_fence_10", xCo, yCo, map, room);
			} else
			if (n && !e && !s && w) {
				//ES
				place("farm_fence_11", xCo, yCo, map, room);
			} else
			if (n && !e && s && !w) {
				//EW
				place("farm_fence_3", xCo, yCo, map, room);
			} else
			if (n && e && !s && !w) {
				//SW
				place("farm_fence_12", xCo, yCo, map, room);
			} else
			if (n && !e && !s && !w) {
				//EW
				place("farm_fence_3", xCo, yCo, map, room);
			} else
			if (!n && e && !s && !w) {
				//NS
				place("farm_fence_6", xCo, yCo, map, room);
			} else
			if (!n && !e && s && !w) {
				//NS
				place("farm_fence_8", xCo, yCo, map, room);
			} else
			if (!n && !e && !s && w) {
				//EW
				place("farm_fence_5", xCo, yCo, map, room);
			}
		}
	}

	/**
	 * Places a feature at coordinates relative to the room.
	 */
	public static void place(String feature, int xCo, int yCo, MapGenContext map, MapRoom room) {
		PlacementRequest.placeFeature(feature)
		.atLocation(xCo, yCo)
		.applyTo(map.tileReservation, room);
	}

	/**
	 * Builds one lootable request per room edge, each padded by a tile on its inward side, and
	 * hands all four to a batch that picks among them.
	 */
	public static void placeEdge(String feature, String loot, MapGenContext map, MapRoom room) {
		PlacementRequest north = PlacementRequest.placeLootableFeature(feature, loot)
		.atLocation(PlacementLocation.NorthEdge)
		.withSouthPadding(1);
		PlacementRequest east = PlacementRequest.placeLootableFeature(feature, loot)
		.atLocation(PlacementLocation.EastEdge)
		.withWestPadding(1);
		PlacementRequest south = PlacementRequest.placeLootableFeature(feature, loot)
		.atLocation(PlacementLocation.SouthEdge)
		.withNorthPadding(1);
		PlacementRequest west = PlacementRequest.placeLootableFeature(feature, loot)
		.atLocation(PlacementLocation.WestEdge)
		.withEastPadding(1);
		PlacementBatch.placeRandomFeature()
		.addOption(north)
		.addOption(east)
		.addOption(west)
		.addOption(south)
		.applyTo(map.tileReservation, room);
	}

	/**
	 * Fills a rectangular boolean grid with value. The height is taken from the first column.
	 */
	public static void set(boolean[][] array, boolean value) {
		int width = array.length;
		int height = array[0].length;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				array[x][y] = value;
			}
		}
	}

	/**
	 * Finds every four-connected group of tiles equal to islandType. The tiles of each island
	 * found are marked visited, so each group is returned once. An islandType of 0 yields no
	 * islands, because getIslandTiles returns an empty island for a zero start tile.
	 */
	public static ArrayList<MapIsland> getIslands(byte[][] floorStyle, byte islandType) {
		int width = floorStyle.length;
		int height = floorStyle[0].length;
		boolean[][] visited = new boolean[width][height];
		ArrayList<MapIsland> islands = new ArrayList<>();
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (floorStyle[i][j] != islandType) {
					continue;
				}
				if (visited[i][j]) {
					continue;
				}
				MapIsland mapIsland = MapUtil.getIslandTiles(floorStyle, islandType, i, j);
				List<MapPosition> tiles = mapIsland.tiles;
				if (tiles.isEmpty()) {
					continue;
				}
				islands.add(mapIsland);
				for (MapPosition tile : tiles) {
					visited[tile.x][tile.y] = true;
				}
			}
		}
		return islands;
	}

	/**
	 * Runs a breadth-first search from the start tile over tiles equal to islandType, moving in
	 * the four edge directions.
	 */
	public static MapIsland getIslandTiles(
		byte[][] tiles,
		byte islandType,
		int startX,
		int startY
	) {
		// A start tile of 0 returns an empty island. For any other start, the start tile's own
		// value is not checked.
		if (tiles[startX][startY] == 0) {
			return new MapIsland(Collections.emptyList());
		}

		int cols = tiles.length;
		int rows = tiles[0].length;
		boolean[][] visited = new boolean[cols][rows];
		int[][] directions = { { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };

		Queue<MapPosition> queue = new LinkedList<>();
		queue.offer(new MapPosition(startX, startY));
		visited[startX][startY] = true;
		List<MapPosition> islandTiles = new ArrayList<>();

		while (!queue.isEmpty()) {
			MapPosition currentTile = queue.poll();
			islandTiles.add(currentTile);

			for (int[] direction : directions) {
				int newX = currentTile.x + direction[0];
				int newY = currentTile.y + direction[1];

				if (
					newX >= 0 &&
					newX < cols &&
					newY >= 0 &&
					newY < rows &&
					tiles[newX][newY] == islandType &&
					!visited[newX][newY]
				) {
					visited[newX][newY] = true;
					queue.offer(new MapPosition(newX, newY));
				}
			}
		}
		return new MapIsland(islandTiles);
	}

	/**
	 * Shrinks the valid region by one tile: every invalid tile not on the outer border invalidates
	 * its whole 3 by 3 neighbourhood. Writes go to a copy, so tiles invalidated in this pass do
	 * not spread further. A single invalid tile at (5,5) turns only the tiles from (4,4) to (6,6)
	 * invalid.
	 */
	public static void setInvalidIfAdjacentIsInvalid(boolean[][] validTiles) {
		int width = validTiles.length;
		int height = validTiles[0].length;
		boolean[][] tempValidTiles = new boolean[width][height];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				tempValidTiles[i][j] = validTiles[i][j];
			}
		}
		// Border tiles are skipped as sources, so x + x2 and y + y2 stay in range. An invalid tile
		// on the border therefore does not spread.
		for (int x = 1; x < width - 1; x++) {
			for (int y = 1; y < height - 1; y++) {
				if (validTiles[x][y]) {
					continue;
				}
				for (int x2 = -1; x2 <= 1; x2++) {
					for (int y2 = -1; y2 <= 1; y2++) {
						tempValidTiles[x + x2][y + y2] = false;
					}
				}
			}
		}
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				validTiles[i][j] = tempValidTiles[i][j];
			}
		}
	}

	public static void set(boolean[][] validTiles, List<MapPosition> tiles, boolean value) {
		for (MapPosition tile : tiles) {
			validTiles[tile.x][tile.y] = value;
		}
	}

	/**
	 * Sets value on each tile where a freshly seeded simplex noise at scale areaRate exceeds
	 * threshold, leaving the rest untouched. A smaller areaRate gives larger patches.
	 */
	public static void setWithPerlinNoise(boolean[][] validTiles, double areaRate, double threshold, boolean value) {
		int width = validTiles.length;
		int height = validTiles[0].length;
		SimplexNoise preferredAreaNoise = new SimplexNoise(Utils.randLong());
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				double noiseValue = preferredAreaNoise.noise(x * areaRate, y * areaRate);
				if (noiseValue <= threshold) {
					continue;
				}
				validTiles[x][y] = value;
			}
		}
	}

	/**
	 * Creates one room per reference, each with priority 0 and the same spread buffer.
	 */
	public static ArrayList<MapRoom> createRooms(ArrayList<RoomDecoratorReference> decorators, int spreadBuffer) {
		ArrayList<MapRoom> rooms = new ArrayList<>();
		for (RoomDecoratorReference decorator : decorators) {
			MapRoom room = MapUtil.createRoom(decorator, spreadBuffer);
			rooms.add(room);
		}
		return rooms;
	}

	public static MapRoom createRoom(RoomDecoratorReference decorator, int spreadBuffer) {
		return MapUtil.createRoom(decorator, spreadBuffer, 0);
	}

	/**
	 * Builds an unplaced room. The decorator and its params are attached, and the size is the
	 * decorator's preferred size or its default. Position is not set here.
	 */
	public static MapRoom createRoom(RoomDecoratorReference reference, int spreadBuffer, int priority) {
		MapRoom room = new MapRoom();
		room.setDecoratorWithParams(reference);
		room.size = reference.roomDecorator.getPreferredSizeOrDefault();
		room.spreadBuffer = spreadBuffer;
		room.priority = priority;
		room.decoratorParams = reference.params;
		return room;
	}

	/**
	 * Same as above for a bare decorator with no params.
	 */
	public static MapRoom createRoom(RoomDecorator decorator, int spreadBuffer, int priority) {
		MapRoom room = new MapRoom();
		room.setDecorator(decorator);
		room.size = decorator.getPreferredSizeOrDefault();
		room.spreadBuffer = spreadBuffer;
		room.priority = priority;
		return room;
	}

    /**
     * Puts one copy of the item named by the 'addItem' param into a random loot container among
     * the room's features. Nothing happens when the param is missing or the item is unknown.
     * Containers are features with a loot table, so broken barrels and crates never qualify, and a
     * room without any logs a warning.
     */
    public static void addItem(MapGenContext map, MapRoom room, Params params) {
		String addItemKey = params.getStr("addItem", null);
		if (addItemKey == null) {
			return;
		}
		ItemData addItem = ItemBank.instance.getSafeWithWarning(addItemKey);
		if (addItem == null) {
			return;
		}
		List<PlaceableFeature> lootableThings = room.features
			.stream()
			.flatMap(x -> x.getFeatures().stream())
			.filter(x -> x.lootTable != null)
			.collect(Collectors.toList());
		PlaceableFeature selected = Utils.randomItem(lootableThings);
		if (selected == null) {
			Logger.warning("Failed to find a valid loot container to place item " + addItemKey);
			return;
		}
		ItemStack itemStack = new ItemStack(addItem, 1);
		selected.lootItems.add(itemStack);
    }

    /**
     * Sorts in place by atan2 angle around center, ascending from -pi to pi. On a grid where y
     * grows downward, this runs from the left through up, right and down, which is clockwise on
     * screen.
     */
    public static void sortPositionsClockwise(List<MapPosition> positions, MapPosition center) {
		positions.sort((p1, p2) -> {
			double angle1 = Math.atan2(p1.y - center.y, p1.x - center.x);
			double angle2 = Math.atan2(p2.y - center.y, p2.x - center.x);
			return Double.compare(angle1, angle2);
		});
    }

	/**
	 * Returns the closest position by line distance, treating a tile straight above center (same
	 * x, smaller y) as 0.6 nearer. A north tile and an east tile both at distance 1 resolve to the
	 * north one, 0.4 against 1. A north tile at distance 2 scores 1.4 and still loses to an east
	 * tile at 1.
	 */
	public static MapPosition getClosestPositionBiasNorth(List<MapPosition> positions, MapPosition center) {
		MapPosition bestPosition = null;
		double bestDistance = Double.MAX_VALUE;
		for (MapPosition position : positions) {
			double distance = position.lineDistanceTo(center);
			if (position.x == center.x && position.y < center.y) {
				distance -= 0.6;
			}
			if (distance < bestDistance) {
				bestDistance = distance;
				bestPosition = position;
			}
		}
		return bestPosition;
	}

	/**
	 * Returns the nearest entity by line distance. On ties the earlier entity stays, and an empty
	 * list returns null.
	 */
	public static Entity getClosest(List<Entity> entities, MapPosition center) {
		Entity bestEntity = null;
		double bestDistance = Double.MAX_VALUE;
		for (Entity entity : entities) {
			MapPosition position = entity.getMapPosition();
			int distance = position.lineDistanceTo(center);
			if (distance < bestDistance) {
				bestDistance = distance;
				bestEntity = entity;
			}
		}
		return bestEntity;
	}

	/**
	 * Generic form of the north-biased search, for anything that exposes a position.
	 */
	public static <T extends IHasPosition> T getClosestBiasNorth(List<T> entities, MapPosition center) {
		T bestEntity = null;
		double bestDistance = Double.MAX_VALUE;
		for (T entity : entities) {
			MapPosition position = entity.getPosition();
			double distance = position.lineDistanceTo(center);
			if (position.x == center.x && position.y < center.y) {
				//Bias distance a bit if entity is directly north
				distance -= 0.6;
			}
			if (distance < bestDistance) {
				bestDistance = distance;
				bestEntity = entity;
			}
		}
		return bestEntity;
	}

    /**
     * Same angular sort, applied to the entities' map positions.
     */
    public static void sortEntitiesClockwise(List<Entity> entities, MapPosition center) {
		entities.sort((e1, e2) -> {
			MapPosition p1 = e1.getMapPosition();
			MapPosition p2 = e2.getMapPosition();
			double angle1 = Math.atan2(p1.y - center.y, p1.x - center.x);
			double angle2 = Math.atan2(p2.y - center.y, p2.x - center.x);
			return Double.compare(angle1, angle2);
		});
    }

    /**
     * Same angular sort, applied to the targets' positions.
     */
    public static void sortTargetsClockwise(List<SelectionTarget> targets, MapPosition center) {
		targets.sort((e1, e2) -> {
			MapPosition p1 = e1.position;
			MapPosition p2 = e2.position;
			double angle1 = Math.atan2(p1.y - center.y, p1.x - center.x);
			double angle2 = Math.atan2(p2.y - center.y, p2.x - center.x);
			return Double.compare(angle1, angle2);
		});
    }

    /**
     * Places an NPC built from a monster template in the first map room whose decorator key,
     * lower-cased, equals roomKey, so roomKey must be given in lower case. A missing room, an
     * unknown monster or no free spawn tile logs a warning and places nothing. The dialog key is
     * kept only when DialogBank knows it, and the entity is created and placed through the service
     * locator's services.
     */
    public static void spawnEntity(
		TileMap map,
		String roomKey,
		String monsterKey,
		String dialogKey,
		NpcType type,
		String npcName,
		LocalizableText npcNameText
	) {
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		PlacedRoom room = map.rooms
			.stream()
			.filter(x -> x.decoratorKey != null)
			.filter(x -> roomKey.equals(x.decoratorKey.toLowerCase()))
			.findFirst()
			.orElse(null);
		if (room == null) {
			Logger.warning("Failed to place NPC, could not find room " + roomKey);
			return;
		}
		Monster monsterType = MonsterBank.instance.getSafe(monsterKey);
		if (monsterType == null) {
			Logger.warning("Failed to place NPC, could not find monster " + monsterKey);
			return;
		}
		DialogConversationFactory dialogType = DialogBank.instance.getSafe(dialogKey);
		MapArea area = room.mapArea();
		MapPosition position = tileSelectionService.selectSpawnTile(map, area);
		if (position == null) {
			Logger.warning("Failed to place NPC, could not find a valid position for " + monsterKey);
			return;
		}
		PlacedMonster monster = new PlacedMonster(monsterType, room, area, position, true);
		if (dialogType != null) {
			monster.dialogKey = dialogKey;
		}
		monster.npcType = type;
		monster.entityName = npcName;
		monster.entityNameText = npcNameText;
		Entity entity = entityCreationService.createEntity(monster);
		entityPlacerService.placeSimpleEntity(entity);
    }

    /**
     * Returns the eight surrounding positions or, with orthogonal, the four that share a row or
     * column with (x, y). Nothing is bounds-checked.
     */
    public static ArrayList<MapPosition> getAdjacentTiles(int x, int y, boolean orthogonal) {
		ArrayList<MapPosition> adjacentTiles = new ArrayList<>();
		for (int xOffset = -1; xOffset <= 1; xOffset++) {
			for (int yOffset = -1; yOffset <= 1; yOffset++) {
				if (xOffset == 0 && yOffset == 0) {
					continue;
				}
				adjacentTiles.add(new MapPosition(x + xOffset, y + yOffset));
			}
		}
		if (!orthogonal) {
			return adjacentTiles;
		}
		ArrayList<MapPosition> orthogonalTiles = new ArrayList<>();
		for (MapPosition tile : adjacentTiles) {
			if (tile.x != x && tile.y != y) {
				continue;
			}
			orthogonalTiles.add(tile);
		}
		return orthogonalTiles;
    }

	/**
	 * Moves every room by one offset so the group's bounding box is centred in the area, with
	 * integer division dropping any odd tile. An area at (0,0) sized 50 by 40, with the group box
	 * at (5,5) sized 20 by 10, gives a target of (15,15), so every room moves by (10,10).
	 */
	public static void centerRooms(MapArea area, ArrayList<MapRoom> rooms) {
		if (rooms.isEmpty()) {
			return;
		}
		MapArea boundingArea = getBoundingBox(rooms);
		int roomGroupWidth = boundingArea.size.width;
		int roomGroupHeight = boundingArea.size.height;
		int targetX = area.position.x + (area.size.width - roomGroupWidth) / 2;
		int targetY = area.position.y + (area.size.height - roomGroupHeight) / 2;
		int offsetX = targetX - boundingArea.position.x;
		int offsetY = targetY - boundingArea.position.y;
		for (MapRoom room : rooms) {
			room.position.x += offsetX;
			room.position.y += offsetY;
		}
	}
    /**
     * Returns an intact or a broken column, each half the time.
     */
    public static PlaceableFeature getPossiblyBrokenColumn() {
		if (Utils.roll(0.5)) {
			return new PlaceableFeature(Feature.get("cultist_column"));
		} else {
			return new PlaceableFeature(Feature.get("cultist_column_broken"));
		}
    }

    /**
     * Maps a counter to a tile on the border of a rectangle of the given size, walking from (0,0)
     * along the top row, down the right column, back along the bottom row and up the left column.
     * It wraps after 2 * width + 2 * height - 4 tiles. For a 4 by 3 size, values 0 to 9 give
     * (0,0), (1,0), (2,0), (3,0), (3,1), (3,2), (2,2), (1,2), (0,2) and (0,1). value should not be
     * negative, because Java's % keeps the sign.
     */
    public static MapPosition countEdge(MapSize size, int value) {
		int x = 0;
		int y = 0;
		int perimeter = size.width + size.width + size.height + size.height - 2 - 2;
		// A perimeter of 0 or less, as for a 1 by 1 size, returns (0,0).
		if (perimeter <= 0) {
			return new MapPosition(0, 0);
		}
		value = value % perimeter;
		if (value < size.width) {
			x = value;
			return new MapPosition(x, y);
		}
		if (value < size.width + size.height - 1) {
			x = size.width - 1;
			y = value - x;
			return new MapPosition(x, y);
		}
		if (value < size.width + size.width + size.height - 3) {
			y = size.height - 1;
			x = size.width + size.height + size.width - value - 3;
			return new MapPosition(x, y);
		}
		x = 0;
		y = size.width + size.height + size.width + size.height - value - 4;
		return new MapPosition(x, y);
    }

    /**
     * Resets every reservation equal to the value this method calls TEMPORARY back to the value it
     * calls NONE, leaving all other reservations in place.
     */
    public static void clearTemporaryReservedTiles(TileMap activeMap) {
		byte[][] tileReservation = activeMap.tileReservation;
		byte NONE = 0;
		byte TEMPORARY = 5;
		int width = activeMap.width;
		int height = activeMap.height;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (tileReservation[x][y] != TEMPORARY) {
					continue;
				}
				tileReservation[x][y] = NONE;
			}
		}
    }

	// Bresenham’s Line Algorithm
	public static ArrayList<MapPosition> calculateLine(int x0, int y0, int x1, int y1) {
		ArrayList<MapPosition> line = new ArrayList<>();
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		int err = dx - dy;
		while (true) {
			line.add(new MapPosition(x0, y0));
			if (x0 == x1 && y0 == y1) break;
			int e2 = 2 * err;
			if (e2 > -dy) {
				err -= dy;
				x0 += sx;
			}
			if (e2 < dx) {
				err += dx;
				y0 += sy;
			}
		}
		return line;
	}
}
