/*
 * Decorates a boss crypt room by carving one of four random floor layouts and then filling the
 * room with placement requests. It ends by spawning one orange lich that is confined to the room.
 * _apply drives the whole sequence. Every request is applied against the same map.tileReservation
 * grid, so the order of calls decides which features claim space first: the chest and wall rune go
 * in before carpets, alcoves, furniture and clutter. Several placements use fallback chains that
 * retry with less padding when a stricter request fails. removeWalls is overridden so cleared
 * tiles take the map's default floor and are marked as not indoors.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Barrels1_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Barrels2_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Barrels3_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Barrels4_Placeable_FeaturePattern;
import dot.mapgen3.patterns.CryptAlcoveSimple1_Placeable_FeaturePattern;
import dot.mapgen3.patterns.CryptAlcoveWide1_Placeable_FeaturePattern;
import dot.mapgen3.patterns.CryptAlcoveWide2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.CryptCarpet1_PlaceableFeaturePattern;
import dot.mapgen3.patterns.CryptCarpet2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.SatuesColumns1_PlaceableFeaturePattern;
import dot.mapgen3.patterns.SatuesColumns2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.Tables4_Stool_Placeable_FeaturePattern;
import dot.mapgen3.patterns.Tables7_Stool_Placeable_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Crypt_Boss_Room extends RoomDecorator
{

	/*
	 * 
	 * Orange spawn room for liches.
	 * 
	 */

	private static final long serialVersionUID = -8939150703475241184L;

	public Crypt_Boss_Room()
	{
		// Registers this decorator under the identifier "CryptBoss" and turns on the inherited
		// avoidDoors flag before any room is decorated.
		super("CryptBoss");
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize()
	{
		// Fixed 22 by 22 request, which gives the centered chest, north-wall rune and alcoves room
		// to fit with their padding.
		return new MapSize(22, 22);
	}

	/**
	 * Runs in a fixed order: reserve the door approach, shape the floor, place the centre chest,
	 * place the north rune, then carpet, alcoves, reading furniture, tables, statues, cave-in,
	 * wall decor, clutter, and finally the lich.
	 */
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		// Make reserve list
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();

		// Reserve the tile in front of the door.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		// Make center room
		switch (Utils.randInt(1, 4))
		{
			// Each of the four cases calls exactly one layout helper, so a room never combines two
			// layouts.
			case 1: // Square room
				formatRoomCenterSquare(map, room);
				break;
			case 2: // Circle room
				formatRoomCenterCircle(map, room);
				break;
			case 3: // Pillars
				formatRoomPillars(map, room);
				break;
			case 4: // Pits
				formatRoomPits(map, room);
				break;
		}

		// Reused across the chest and rune fallback chains; only the latest result is ever
		// checked.
		boolean success = false;

		// get chest out of the way
		success = PlacementRequest.placeLootableFeature("desertcrypt_chest_bones", "crypt_chest_boss")
		.atLocation(PlacementLocation.ExactCenter).withPadding(1).placeMany(5)
		.applyTo(map.tileReservation, room);

		// Second try keeps padding only on the south side. For example, when the inner room or
		// pillars leave no free ring around the exact centre, dropping north, east and west
		// padding can still let the chest fit.
		if (!success) {
			success = PlacementRequest.placeLootableFeature("desertcrypt_chest_bones", "crypt_chest_boss")
			.atLocation(PlacementLocation.ExactCenter).withSouthPadding(1).placeMany(5)
			.applyTo(map.tileReservation, room);
		}

		// Last resort with no padding at all; its result is not checked, so the room can end up
		// without a chest.
		if (!success) {
			success = PlacementRequest.placeLootableFeature("desertcrypt_chest_bones", "crypt_chest_boss")
			.atLocation(PlacementLocation.ExactCenter).placeMany(5)
			.applyTo(map.tileReservation, room);
		}

		// rune
		success = false;
		// The rune uses the same three-step relaxation as the chest: first padded on east, west
		// and south, then south only, then unpadded.
		success = PlacementRequest.placeFeature(getSeal())
				.atLocation(PlacementLocation.NorthFitted)
				.withEastPadding(1).withWestPadding(1).withSouthPadding(1)
				.placeMany(5)
				.applyTo(map.tileReservation, room);

		if (!success) {
			success = PlacementRequest.placeFeature(getSeal())
					.atLocation(PlacementLocation.NorthFitted)
					.withSouthPadding(1)
					.placeMany(5)
					.applyTo(map.tileReservation, room);
		}

		if (!success) {
			success = PlacementRequest.placeFeature(getSeal())
					.atLocation(PlacementLocation.NorthFitted).placeMany(5)
					.applyTo(map.tileReservation, room);
		}

		// Place carpet
		for (int x = 0; x < 2; x++) {
			// At most two batch attempts; the loop stops as soon as one carpet option is placed.
			if (placeCarpet(map, room))
				break;
		}

		// Alcoves come before reading furniture, tables and statues, so the north and south walls
		// are claimed by alcoves first and later wall-fitted features must use what is left.
		placeAlcoves(map, room, 1.0, 0.0);
		placeReading(map, room);
		placeTables(map, room);
		placeStatuesColumns(map, room);
		MapUtil.placeCaveIn(map, room, 0.5);

		// A single iteration, so one tapestry request is made against the north wall; a failed
		// placement is ignored.
		for (int x = 0; x < 1; x++) {
			PlacementRequest.placeFeature(MapUtil.getPossiblyWornTapestry(0.40))
			.atLocation(PlacementLocation.NorthFitted)
			.applyTo(map.tileReservation, room);
		}
		// Two guaranteed wall-torch calls plus a third on a 50% roll, giving two or three calls in
		// total.
		MapUtil.placeWalltorches(map, room);
		MapUtil.placeWalltorches(map, room);
		if (Utils.roll(0.50))
			MapUtil.placeWalltorches(map, room);

		// Debris and bones are each requested twice, after all furniture, so clutter only fills
		// whatever space remains.
		MapUtil.placeDebris(map, room);
		MapUtil.placeDebris(map, room);
		MapUtil.placeBones(map, room);
		MapUtil.placeBones(map, room);

		// Place creatures
		PlacementRequest.placeCreature("undead_lich_orange")
				.withAreaRestriction(room)
				.withWanderArea(room).applyTo(map, room);
	}

	/**
	 * Tries one statue-and-column pattern on the north edge, then the other pattern, then falls
	 * back to a free-standing statue near the centre with placeMany(2); it stops at the first
	 * success.
	 */
	private void placeStatuesColumns(MapGenContext map, MapRoom mapRoom) {
		boolean success = PlacementRequest
				.placePattern(new SatuesColumns2_PlaceableFeaturePattern())
				.atLocation(PlacementLocation.NorthEdge)
				.withSouthPadding(1)
				.applyTo(map.tileReservation, mapRoom);

		if (!success) {
			success = PlacementRequest
					.placePattern(new SatuesColumns1_PlaceableFeaturePattern())
					.atLocation(PlacementLocation.NorthEdge)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, mapRoom);
		}

		if (!success) {
			success = PlacementRequest
					.placeFeature(MapUtil.getStatue())
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					.placeMany(2)
					.applyTo(map.tileReservation, mapRoom);
		}
	}

	/**
	 * Builds four candidate table sets, two of each pattern, shuffles them and applies them in the
	 * shuffled order. For example, the outcomes fail, success, fail stop the loop after the third
	 * request, so the fourth is never tried.
	 */
	private void placeTables(MapGenContext map, MapRoom mapRoom) {
		ArrayList<PlacementRequest> Placements = new ArrayList<PlacementRequest>();

		for (int x = 0; x < 2; x++) {
			Placements.add(
					PlacementRequest
					.placePattern(new Tables4_Stool_Placeable_FeaturePattern(2))
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					);
		}
		for (int x = 0; x < 2; x++) {
			Placements.add(
					PlacementRequest
					.placePattern(new Tables7_Stool_Placeable_FeaturePattern(2))
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					);
		}
		boolean success = false;
		int fails = 0;

		Utils.shuffle(Placements);
		for (PlacementRequest Placement : Placements) {
			success = Placement.applyTo(map.tileReservation, mapRoom);
			if (!success) {
				fails++;
			}
			// The check runs after every request, whether it succeeded or failed, so a second
			// failure ends the loop even when earlier requests succeeded.
			if (fails >= 2)
				break;
		}
	}

	/**
	 * Two independent 60% rolls, so the room can get a bench, a bookshelf, both, or neither.
	 */
	private void placeReading(MapGenContext map, MapRoom mapRoom) {
		if (Utils.roll(0.60)) {
			placeCraftBench(map, mapRoom);
		}
		if (Utils.roll(0.60)) {
			placeNorthEdgeBookShelf(map, mapRoom);
		}
	}

	/**
	 * The shelf is drawn at random and given the "desert_crypt_bookshelf" loot table; a failed
	 * placement is silently ignored.
	 */
	private void placeNorthEdgeBookShelf(MapGenContext map, MapRoom mapRoom) {
		String largeShelf = MapUtil.getRandomLargeBookshelf();

		PlacementRequest.placeLootableFeature(largeShelf, "desert_crypt_bookshelf")
			.atLocation(PlacementLocation.NorthEdge)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * Weighted pick over five cases: a study bench on 1, an enchanting table on 2 or 3, and a
	 * brewing station on 4 or 5.
	 */
	private void placeCraftBench(MapGenContext map, MapRoom room) {
		// Create scenario items
		switch (Utils.randInt(1, 5)) {
			case 1:
				PlacementRequest
						.placeFeature("study_bench_north")
						.atLocation(PlacementLocation.NorthFitted)
						.withWestPadding(1).withEastPadding(1).withSouthPadding(1)
						.applyTo(map.tileReservation, room);
				break;
			case 2:
			case 3:
				PlacementRequest
						.placeFeature("enchanting_table")
						.atLocation(PlacementLocation.NorthFitted)
						.withWestPadding(1).withEastPadding(1).withSouthPadding(1)
						.applyTo(map.tileReservation, room);
				break;
			case 4:
			case 5:
				PlacementRequest
						.placeFeature("brewing_station_north")
						.atLocation(PlacementLocation.NorthFitted)
						.withWestPadding(1).withEastPadding(1).withSouthPadding(1)
						.applyTo(map.tileReservation, room);
				break;
		}
	}

	/**
	 * Inner-room size is drawn from randInt(3, 5) and passed straight to MapUtil.addInnerRoom.
	 */
	private void formatRoomCenterSquare(MapGenContext map, MapRoom room) {

		// Make inner room
		MapUtil.addInnerRoom(map, room, Utils.randInt(3, 5));

	}

	/**
	 * Each of the four sides is flagged independently by a coin flip, and the four flags are
	 * passed to MapUtil.circleRoom.
	 */
	private void formatRoomCenterCircle(MapGenContext map, MapRoom room) {

		boolean N, S, E, W;
		N = Utils.randBoolean();	// 50/50 per side
		S = Utils.randBoolean();
		E = Utils.randBoolean();
		W = Utils.randBoolean();

		// Guarantees that at least one of S, E or W is set; N alone does not count. For example,
		// N=true with S, E and W all false still gets one extra side added at random.
		if (!S && !E && !W)			// If none of S, E, W, add one at random
		{
			switch (Utils.randInt(1, 3)) {
				case 1:
					S = true;
					break;
				case 2:
					E = true;
					break;
				case 3:
					W = true;
					break;
			}
		}

		// Make circle room
		MapUtil.circleRoom(map, room, N, S, E, W);
	}

	/**
	 * Pillar size is drawn from 1 to 3, and the spacing from size up to size+3, so the spacing
	 * never falls below the pillar size.
	 */
	private void formatRoomPillars(MapGenContext map, MapRoom room) {

		// Add pillars
		int size = Utils.randInt(1, 3);
		int between = Utils.randInt(size, size + 3);
		int roomDrift;
		int chanceToDrift;

		// Tight spacing (spacing equal to size) gets a larger drift from 3 to 5, while wider
		// spacing gets a drift from 0 to 3. For example, size 2 with spacing 2 draws a drift of 3
		// to 5.
		if (size == between)	// Length between pillars is same as pillar size.
		{
			roomDrift = Utils.randInt(3, 5);
		} else {
			roomDrift = Utils.randInt(0, 3);
		}

		// Three times in four chanceToDrift is 0; otherwise it is drawn as 1 or 2.
		if (Utils.roll(0.75)) {
			chanceToDrift = 0;
		} else {
			chanceToDrift = Utils.randInt(1, 2);
		}

		MapUtil.addPillars(map, room, roomDrift, between, size, chanceToDrift, 0.00);
	}

	/**
	 * Makes between 8 and 15 independent pit calls over the room's area, each with the same byte
	 * argument 4.
	 */
	private void formatRoomPits(MapGenContext map, MapRoom room) {
		// Add pits
		int pitCount = Utils.randInt(8, 15);
		for (int x = 0; x < pitCount; x++) {
			MapUtil.placeRandomPit(map, room.mapArea(), (byte) 4);
		}
	}

	/**
	 * Builds ten barrel candidates: two loose barrels near the centre and eight wall-fitted
	 * patterns, each padded away from its wall.
	 */
	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		String lootTable = "crypt_barrel";
		ArrayList<PlacementRequest> Placements = new ArrayList<PlacementRequest>();

		Placements.add(PlacementRequest
				.placeFeature(MapUtil.getPossiblyBrokenBarrel(lootTable))
				.atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest
				.placeFeature(MapUtil.getPossiblyBrokenBarrel(lootTable))
				.atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels1_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.EastFitted)
				.withWestPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels2_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.NorthFitted)
				.withSouthPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels3_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.NorthFitted)
				.withSouthPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels4_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.EastFitted)
				.withWestPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels1_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.WestFitted)
				.withEastPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels2_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.SouthFitted)
				.withNorthPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels3_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.SouthFitted)
				.withNorthPadding(1));
		Placements.add(PlacementRequest
				.placePattern(new Barrels4_Placeable_FeaturePattern(lootTable))
				.atLocation(PlacementLocation.WestFitted)
				.withEastPadding(1));

		// Shuffling before each pick draws two independent candidates, which may be the same
		// request; a 25% roll then applies the element at index 1 of the second shuffle.
		Utils.shuffle(Placements);
		Placements.get(0).applyTo(map.tileReservation, mapRoom);
		Utils.shuffle(Placements);
		Placements.get(0).applyTo(map.tileReservation, mapRoom);

		if (Utils.roll(0.25))
			Placements.get(1).applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * Offers five carpet options to PlacementBatch.placeRandomFeature and returns its result,
	 * which the caller uses to decide whether to try again. The two patterns target ExactCenter,
	 * while the three single features use Center.
	 */
	private boolean placeCarpet(MapGenContext map, MapRoom mapRoom) {
		PlacementRequest tall = PlacementRequest
				.placePattern(new CryptCarpet1_PlaceableFeaturePattern())
				.atLocation(PlacementLocation.ExactCenter).withPadding(1);

		PlacementRequest wide = PlacementRequest
				.placePattern(new CryptCarpet2_PlaceableFeaturePattern())
				.atLocation(PlacementLocation.ExactCenter).withPadding(1);

		PlacementRequest single1 = PlacementRequest
				.placeFeature("desertcrypt_bigcarpet")
				.atLocation(PlacementLocation.Center).withPadding(1);

		PlacementRequest single2 = PlacementRequest
				.placeFeature("desertcrypt_bigcarpet_worn")
				.atLocation(PlacementLocation.Center).withPadding(1);

		PlacementRequest single3 = PlacementRequest
				.placeFeature("desertcrypt_carpet")
				.atLocation(PlacementLocation.Center).withPadding(1);

		return PlacementBatch.placeRandomFeature()
				.addOption(tall)
				.addOption(wide)
				.addOption(single1)
				.addOption(single2)
				.addOption(single3)
				.applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * Values shared by the north and south alcove placers within one call of placeAlcoves, so both
	 * walls use the same limit and the same variant.
	 */
	static class alcoveFormat {
		public int max;
		public int interval;
		public int offset;
		public int whichFeature;
		public int whichFeature2;
	}

	/**
	 * Draws the per-wall limit and one of three alcove styles. For every style the south wall is
	 * filled before the north wall, and the success results of both calls are ignored.
	 */
	private void placeAlcoves(MapGenContext map, MapRoom room, double wideness, double wallPad) {
		alcoveFormat format = new alcoveFormat();

		format.max = Utils.randInt(1, 3);
		int thisAlcove = Utils.randInt(1, 3);

		switch (thisAlcove) {
			case 1:
				// Place wide2
				format.whichFeature = Utils.randInt(1, CryptAlcoveWide2_PlaceableFeaturePattern.featureCount);
				format.whichFeature2 = Utils.randInt(1, CryptAlcoveWide2_PlaceableFeaturePattern.featureCount);

				placeAlcovesSouthWide2(map, room, format);
                placeAlcovesNorthWide2(map, room, format);
				break;
			case 2:
				// Place wide1
				format.whichFeature = Utils.randInt(1, CryptAlcoveWide1_Placeable_FeaturePattern.featureCount);
				format.whichFeature2 = Utils.randInt(1, CryptAlcoveWide1_Placeable_FeaturePattern.featureCount);

				placeAlcovesSouthWide1(map, room, format);
                placeAlcovesNorthWide1(map, room, format);
				break;
			case 3:
				// Place simple
				format.whichFeature = Utils.randInt(1, CryptAlcoveSimple1_Placeable_FeaturePattern.featureCount);
				format.whichFeature2 = Utils.randInt(1, CryptAlcoveSimple1_Placeable_FeaturePattern.featureCount);

				placeAlcovesSouthSimple(map, room, format);
				placeAlcovesNorthSimple(map, room, format);
				break;
		}
	}
    
    
    /**
     * Makes up to five attempts and stops once format.max alcoves have been placed. For example,
     * with max 2 and outcomes success, fail, success, it stops before a fourth attempt. It returns
     * true when at least one alcove was placed.
     */
    private boolean placeAlcovesNorthWide2(MapGenContext map, MapRoom room, alcoveFormat format) {
        int alcovePlaced = 0;

        for (int x = 0; x < 5; x++) {
            if (alcovePlaced >= format.max)
                break;

            boolean success = PlacementRequest.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(
                        format.whichFeature,
                        true))
                    .atLocation(PlacementLocation.NorthFitted)
                    .withSouthPadding(1)
                    .applyTo(map.tileReservation, room);

            if (success) {
                alcovePlaced++;
            }
        }
        return (alcovePlaced > 0);
    }

    /**
     * Mirror of the north placer: uses SouthFitted with north padding and the same variant index
     * and limit.
     */
    private boolean placeAlcovesSouthWide2(MapGenContext map, MapRoom room, alcoveFormat format) {
        int alcovePlaced = 0;

        for (int x = 0; x < 5; x++) {
            if (alcovePlaced >= format.max)
                break;

            boolean success = PlacementRequest.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(
                        format.whichFeature,
                        true))
                    .atLocation(PlacementLocation.SouthFitted)
                    .withNorthPadding(1)
                    .applyTo(map.tileReservation, room);

            if (success) {
                alcovePlaced++;
            }
        }
            return (alcovePlaced > 0);
    }

    /**
     * Same loop as the wide2 north placer, but with the wide1 pattern.
     */
    private boolean placeAlcovesNorthWide1(MapGenContext map, MapRoom room, alcoveFormat format) {
        int alcovePlaced = 0;

        for (int x = 0; x < 5; x++) {
            if (alcovePlaced >= format.max)
                break;

            boolean success = PlacementRequest.placePattern(new CryptAlcoveWide1_Placeable_FeaturePattern(
                        format.whichFeature,
                        true))
                    .atLocation(PlacementLocation.NorthFitted)
                    .withSouthPadding(1)
                    .applyTo(map.tileReservation, room);

            if (success) {
                alcovePlaced++;
            }
        }
        return (alcovePlaced > 0);
    }

    /**
     * South-wall counterpart of the wide1 north placer.
     */
    private boolean placeAlcovesSouthWide1(MapGenContext map, MapRoom room, alcoveFormat format) {
        int alcovePlaced = 0;

        for (int x = 0; x < 5; x++) {
            if (alcovePlaced >= format.max)
                break;

            boolean success = PlacementRequest.placePattern(new CryptAlcoveWide1_Placeable_FeaturePattern(
                        format.whichFeature,
                        true))
                    .atLocation(PlacementLocation.SouthFitted)
                    .withNorthPadding(1)
                    .applyTo(map.tileReservation, room);

            if (success) {
                alcovePlaced++;
            }
        }
            return (alcovePlaced > 0);
    }

	/**
	 * Same bounded loop, using the simple alcove pattern on the north wall.
	 */
	private boolean placeAlcovesNorthSimple(MapGenContext map, MapRoom room, alcoveFormat format) {

		int alcovePlaced = 0;
		for (int x = 0; x < 5; x++) {
			if (alcovePlaced >= format.max)
				break;

            boolean success = PlacementRequest.placePattern(new CryptAlcoveSimple1_Placeable_FeaturePattern(
                        format.whichFeature,
                        true))
                    .atLocation(PlacementLocation.NorthFitted)
                    .withSouthPadding(1)
                    .applyTo(map.tileReservation, room);

			if (success) {
				alcovePlaced++;
			}
		}
        return (alcovePlaced > 0);
	}

	/**
	 * South-wall counterpart of the simple north placer; it draws on the same format.max limit.
	 */
	private boolean placeAlcovesSouthSimple(MapGenContext map, MapRoom room, alcoveFormat format) {
		int alcovePlaced = 0;

		for (int x = 0; x < 5; x++) {
			if (alcovePlaced >= format.max)
				break;

            boolean success = PlacementRequest.placePattern(new CryptAlcoveSimple1_Placeable_FeaturePattern(
                        format.whichFeature,
                        true))
                    .atLocation(PlacementLocation.SouthFitted)
                    .withNorthPadding(1)
                    .applyTo(map.tileReservation, room);
            
			if (success) {
				alcovePlaced++;
			}
		}
		return (alcovePlaced > 0);
	}

	/**
	 * Override removeWalls to use defaultFloor for cleared tiles.
	 * 
	 * @param map
	 * @param room
	 * @param area
	 */
	@Override
	protected void removeWalls(MapGenContext map, MapRoom room, MapArea area) {
		// Local aliases for the four parallel per-tile grids, which are all indexed [x][y] in map
		// coordinates.
		byte[][] tileReservation = map.tileReservation;
		boolean[][] isBlocked = map.isBlocked;
		byte[][] floorStyle = map.floorStyle;
		boolean[][] isIndoors = map.isIndoors;

		// Area bounds are relative to the room, so the room's origin is added to turn each loop
		// index into map coordinates.
		int xRoom = (int) room.x1();
		int yRoom = (int) room.y1();

		// First pass covers the whole area and clears only tiles reserved as Wall. It marks them
		// unblocked, not indoors and floored with map.defaultFloor.
		for (int x = area.x1(); x < area.x2(); x++) {
			int xCo = xRoom + x;
			for (int y = area.y1(); y < area.y2(); y++) {
				int yCo = yRoom + y;

				if (tileReservation[xCo][yCo] == ReserveTileType.Wall) 
				{
					tileReservation[xCo][yCo] = ReserveTileType.None;
					isBlocked[xCo][yCo] = false;

					isIndoors[xCo][yCo] = false;
					floorStyle[xCo][yCo] = map.defaultFloor.id;
				}
			}
		}

		// The second pass runs one tile in from every edge. This means Reserved and Buffer marks
		// on the outer ring survive, while those inside are reset to None along with their flags
		// and floor.
		area = area.shrink(1);

		for (int x = area.x1(); x < area.x2(); x++) {
			int xCo = xRoom + x;
			for (int y = area.y1(); y < area.y2(); y++) {
				int yCo = yRoom + y;

				if (tileReservation[xCo][yCo] == ReserveTileType.Reserved
						|| tileReservation[xCo][yCo] == ReserveTileType.Buffer) {
					tileReservation[xCo][yCo] = ReserveTileType.None;
					isBlocked[xCo][yCo] = false;

					isIndoors[xCo][yCo] = false;
					floorStyle[xCo][yCo] = map.defaultFloor.id;
				}
			}
		}
	}

	/**
	 * Returns one of four wall-rune feature ids from a single float roll. For example, a roll of
	 * 0.6 is past 0.25 and 0.5 but below 0.75, so it picks rune 04, while a roll of 0.75 or higher
	 * keeps the default rune 01.
	 */
	private static String getSeal()
	{
		float featureRoll;
		String thisCarpet = "desertcrypt_wallrune_01";

		featureRoll = Utils.randFloat();
		if (featureRoll < 0.25)
			thisCarpet = "desertcrypt_wallrune_02";
		else if (featureRoll < 0.5)
			thisCarpet = "desertcrypt_wallrune_03";
		else if (featureRoll < 0.75)
			thisCarpet = "desertcrypt_wallrune_04";

		return thisCarpet;
	}
}
