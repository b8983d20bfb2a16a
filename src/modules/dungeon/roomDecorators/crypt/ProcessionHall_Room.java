/*
 * Decorates a dungeon room as a long east–west hall. It fills the room, cuts a full-width
 * horizontal band out of its middle, and lines the band's north and south walls with one randomly
 * chosen style of alcove. It then adds a tapestry, torches, barrels, a carpet, debris and bones.
 * _apply fixes the order, and the placements write into the shared map.tileReservation grid, so
 * each later step sees the walls, buffers and reservations left by earlier ones. The alcove
 * methods scan the wall row beside the band column by column, test a fixed frame of wall and open
 * tiles, cut the opening through the overridden removeWalls and place an alcove pattern in it.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.mapgen3.MapGenUtil;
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
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class ProcessionHall_Room extends RoomDecorator {

	private static final long serialVersionUID = 1334802716548118339L;

	public ProcessionHall_Room()
	{
		super("ProcessionHall");
		this.avoidDoors = true;
	}

	/**
	 * Width is drawn from 14–20 and height from 8–11. As long as Utils.randInt stays within its
	 * bounds, width always exceeds height, and carveOutSubRoom runs the band along the full width.
	 */
	@Override
	public MapSize getPreferredSize()
	{
		int width = Utils.randInt(14, 20);
		int height = Utils.randInt(8, 11);
		return new MapSize(width, height);
	}

	
	/**
	 * Order matters here. The door reserve runs before the fill and carve, and alcoves are cut
	 * while the room is still bare. Only after that is the single door tile reserved and the loose
	 * features placed, so each later request tests against the alcove patterns already in
	 * map.tileReservation.
	 */
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {



		//fraction of the room height taken by the open hall
		double wideness = Utils.randDouble(.35, .6);
		
		//share of the room height left walled on each side of the hall
		double wallPad = (1d - wideness)/2d;
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Depth comes from the same wallPad that carveOutSubRoom uses, so it spans the padded rows
		// plus one. For example, height 8 with wideness 0.5 gives wallPad 0.25, 8 × 0.25 = 2.0,
		// and ceil(2.0) + 1 = 3.
		roomWalkwayCalculator.reserve3TilesInFrontOfDoor(map, room.mapArea(), (int)Math.ceil(room.size.height * wallPad) + 1);

		// Must run before carveOutSubRoom, whose removeWalls calls cut the hall and alcoves out of
		// what this leaves.
		MapUtil.fillRoom(map, room);

		// Also picks and cuts the alcoves, so the band and its openings exist before any loose
		// feature is placed.
		carveOutSubRoom(map, room, wideness, wallPad);

		// The loop body runs once, since x only takes 0, and the bound sets how many cave-in calls
		// are made.
		for (int x=0; x<1; x++) MapUtil.placeCaveIn(map, room, 1);
		
		// Runs after the carve and cave-in, so the door tile is marked against the finished layout
		// and ahead of every placement below.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		// Runs once, like the cave-in loop. The result of applyTo is ignored, so a tapestry that
		// does not fit on the north side is simply skipped.
		for (int x=0; x<1; x++)
			PlacementRequest.placeFeature(MapUtil.getPossiblyWornTapestry())
			.atLocation(PlacementLocation.NorthFitted)
			.applyTo(map.tileReservation, room);
		
		MapUtil.placeWalltorches(map, room);

		// Half the time a second call is made, so the hall gets one or two rounds of
		// placeWalltorches.
		if (Utils.roll(.5d))MapUtil.placeWalltorches(map, room);
		
		// Barrels go before the carpet, so the carpet request sees the tiles the barrels already
		// took.
		placeBarrels(map, room);
		
		placeCarpet(map, room);
		
		// Debris is placed twice, and bones go last, after every larger feature has claimed its
		// tiles.
		MapUtil.placeDebris(map, room);
		MapUtil.placeDebris(map, room);
		
		MapUtil.placeBones(map, room);
		
	}

	/**
	 * Builds ten candidate requests, all tagged with the same loot table. Two are single barrels
	 * near the center, and eight are multi-barrel patterns, each fitted to one side with a
	 * one-tile gap toward the room. Because there are two Center entries, a lone central barrel
	 * comes up 2 times in 10 per draw. The list is shuffled and its head applied twice, then with
	 * 25% odds one more entry is applied, for two or three attempts in all.
	 */
	private void placeBarrels(MapGenContext map, MapRoom mapRoom) {
		String lootTable = "crypt_barrel";
		ArrayList<PlacementRequest> Placements = new ArrayList<>();
		
		Placements.add(PlacementRequest
				.placeFeature(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable))
				.atLocation(PlacementLocation.Center)
				.withPadding(1));

		Placements.add(PlacementRequest
				.placeFeature(MapUtil.getPossiblyBrokenDarkwoodBarrel(lootTable))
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
		
		// Index 0 after the shuffle is the chosen request. The list itself is reordered, and the
		// later draws read from that reordered list.
		Utils.shuffle(Placements);
		Placements.get(0).applyTo(map.tileReservation, mapRoom);

		// A fresh shuffle is used, not index 1, so the same request can come up again. Its second
		// applyTo then runs against tiles the first attempt already took.
		Utils.shuffle(Placements);
		Placements.get(0).applyTo(map.tileReservation, mapRoom);

		// Takes index 1 of the second shuffle, which is never the request just applied from index
		// 0, though it may match the first draw.
		if (Utils.roll(.25)) Placements.get(1).applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * Offers four carpets, each with a one-tile margin: two patterns at ExactCenter and two single
	 * big-carpet features at Center. The batch applies its pick against the barrels already
	 * placed.
	 */
	private void placeCarpet(MapGenContext map, MapRoom mapRoom) {
		PlacementRequest tall = PlacementRequest
				.placePattern(new CryptCarpet1_PlaceableFeaturePattern())
				.atLocation(PlacementLocation.ExactCenter)
				.withPadding(1);

		PlacementRequest wide = PlacementRequest
				.placePattern(new CryptCarpet2_PlaceableFeaturePattern())
				.atLocation(PlacementLocation.ExactCenter)
				.withPadding(1);
		
		PlacementRequest single1 = PlacementRequest
				.placeFeature("desertcrypt_bigcarpet")
				.atLocation(PlacementLocation.Center)
				.withPadding(1);
		
		PlacementRequest single2 = PlacementRequest
				.placeFeature("desertcrypt_bigcarpet_worn")
				.atLocation(PlacementLocation.Center)
				.withPadding(1);

		PlacementBatch.placeRandomFeature()
				.addOption(tall)
				.addOption(wide)
				.addOption(single1)
				.addOption(single2)
				.applyTo(map.tileReservation, mapRoom);
	}

	/**
	 * Holds settings shared by the north and south alcove calls of one room. max caps the alcoves
	 * counted per wall, since each method keeps its own counter. interval and offset pick the
	 * candidate columns where x % interval == offset, and whichFeature is the variant index handed
	 * to the alcove pattern. Both walls use the same columns, so openings line up across the hall
	 * wherever the walls allow.
	 */
	static class alcoveFormat
	{
		public int max = 0;
		public int interval = 0;
		public int offset = 0;
		
		public int whichFeature;
		public int whichFeature2;
	}
	
	/**
	 * Cuts the hall band, then one style of alcove along both of its walls. The band spans the
	 * whole width and starts at height × wallPad. For example, height 10 with wideness 0.5 gives
	 * roomY 2.5 and roomH round(5.0) = 5, so the north edge is passed as 2.5 and the south edge as
	 * 7.5. Those fractions survive until the alcove methods cast to int, so the south checks land
	 * on relative row 7.
	 */
	private void carveOutSubRoom(MapGenContext map, MapRoom room, double wideness, double wallPad)
	{
		double roomX = 0;
		double roomY = room.size.height * wallPad;
		int roomW = room.size.width;
		// Rounded through float so roomH is a whole row count, while roomY keeps its fraction. For
		// example, height 9 with wideness 0.5 gives 4.5, which rounds up to 5.
		int roomH = Math.round((float)room.size.height * (float)wideness);
		
		// The area here is room-relative, and removeWalls adds the room origin itself.
		removeWalls(map,room,new MapArea(roomX,roomY,roomW,roomH));
		
		alcoveFormat format = new alcoveFormat();
		// offset is drawn below interval so that x % interval can equal it. With interval 3 and
		// offset 1, columns 1, 4, 7 and 10 are the candidates, and max (drawn from 2–9) can end
		// the scan early on a long wall.
		format.max = Utils.randInt(2, 9);
		format.interval = Utils.randInt(2, 5);
		format.offset = Utils.randInt(0, format.interval - 1);

		
		// There are six outcomes over five styles. Outcomes 1 and 2 both choose the two-deep wide
		// alcoves, which gives that style double weight.
		int thisAlcove = Utils.randInt(1, 6);
		switch (thisAlcove)
		{
			// North is called with the band's top edge roomY, and south with roomY + roomH, the
			// first row below the band. Each method turns that edge into the wall row it scans.
			case 1:
			case 2:
					// Variant indices start at 1 for this pattern, at 3 for the Wide1 pattern and
					// at 2 for the simple one. Lower variants of those last two never appear in
					// this room.
					format.whichFeature = Utils.randInt(1, CryptAlcoveWide2_PlaceableFeaturePattern.featureCount);
					format.whichFeature2 = Utils.randInt(1, CryptAlcoveWide2_PlaceableFeaturePattern.featureCount);
				//DEEP AND WIDE
				placeAlcovesSouthWide2Deep2(map,room,format,roomY + roomH);
				placeAlcovesNorthWide2Deep2(map,room,format,roomY);
				break;
			case 3:
				    format.whichFeature = Utils.randInt(1, CryptAlcoveWide2_PlaceableFeaturePattern.featureCount);
					format.whichFeature2 = Utils.randInt(1, CryptAlcoveWide2_PlaceableFeaturePattern.featureCount);
				//WIDE ALCOVES
				placeAlcovesSouthWide2(map,room,format,roomY + roomH);
				placeAlcovesNorthWide2(map,room,format,roomY);
				break;
			case 4:
					format.whichFeature = Utils.randInt(3, CryptAlcoveWide1_Placeable_FeaturePattern.featureCount);
					format.whichFeature2 = Utils.randInt(3, CryptAlcoveWide1_Placeable_FeaturePattern.featureCount);
				//DEEP ALCOVES
				placeAlcovesSouthWide1Deep(map,room,format,roomY + roomH);
				placeAlcovesNorthWide1Deep(map,room,format,roomY);
				break;
			case 5:
					format.whichFeature = Utils.randInt(3, CryptAlcoveWide1_Placeable_FeaturePattern.featureCount);
					format.whichFeature2 = Utils.randInt(3, CryptAlcoveWide1_Placeable_FeaturePattern.featureCount);
				//SIMPLE ALCOVES
				placeAlcovesSouthWide1(map,room,format,roomY + roomH);
				placeAlcovesNorthWide1(map,room,format,roomY);
				break;
			case 6:
					format.whichFeature = Utils.randInt(2, CryptAlcoveSimple1_Placeable_FeaturePattern.featureCount);
					format.whichFeature2 = Utils.randInt(2, CryptAlcoveSimple1_Placeable_FeaturePattern.featureCount);
				//SHALLOW ALCOVES
				placeAlcovesSouthSimple(map,room,format,roomY + roomH);
				placeAlcovesNorthSimple(map,room,format,roomY);
				break;
			// Reached only if Utils.randInt returns a value outside 1–6, in which case the hall
			// gets no alcoves.
			default:
				break;				
		}

	}

	/**
	 * Cuts 4-wide, 2-deep alcoves into the wall above the band. For each candidate column it
	 * requires walls left and right of the opening (x−1 and x+4) and across the row behind it,
	 * plus open floor on the four band tiles below. Because of this frame, a new opening is never
	 * cut directly beside one already cleared. The method clears two rows, places the pattern, and
	 * returns whether any opening was cut.
	 */
	private boolean placeAlcovesNorthWide2Deep2(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		// edgeY is the band's first row, so subtracting 1 gives the wall row just above it, in map
		// coordinates. The (int) casts below drop any fraction carried over from roomY.
		final double y = room.position.y + edgeY - 1d;
		// Each entry is a (dx, dy) offset from the opening's left tile in the wall row, and a
		// negative dy reaches further into the wall.
		final int[][] wallOffsets =
				{
						{-1,  0},
						{-1, -1},
						{ 0, -1},
						{ 1, -1},
						{ 2, -1},
						{ 3, -1},
						{ 4, -1},
						{ 4,  0},
				};
		// One row down is the band. All four of these tiles must be free of walls so that the
		// alcove opens onto the hall.
		final int[][] noWallOffsets =
				{
						{ 0,  1},
						{ 1,  1},
						{ 2,  1},
						{ 3,  1},
				};

		// x is passed unchanged to removeWalls and atLocation, while xAt adds room.position.x for
		// direct grid reads.
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			// Skips every column that is not on the interval grid; with interval 2 and offset 0,
			// only even columns are tested.
			if (x % format.interval != format.offset) continue;
			
			int xAt = (int) room.position.x + x;
			int yAt = (int) y;

			boolean allWalls = isAllWalls(map.tileReservation, xAt, yAt, wallOffsets);
			boolean noWalls = isNoWalls(map.tileReservation, xAt, yAt, noWallOffsets);

			if (allWalls && noWalls)
			{
				// Clears the wall row at edgeY − 1 and the row behind it at edgeY − 2 across four
				// columns, giving the 4×2 opening that the pattern is anchored into at edgeY − 2.
				removeWalls(map,room,new MapArea(x,edgeY - 1d,4,1));
				removeWalls(map,room,new MapArea(x, edgeY - 2d,4,1));
				
				boolean success = 
						PlacementRequest
						.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(format.whichFeature,true))
						.atLocation(x,(int)edgeY - 2)
						.withSouthPadding(1)
						.applyTo(map.tileReservation, room);

				// Marks the two band tiles below the opening's left half as Buffer, so later
				// placements do not treat them as free floor.
				if (success)
				{
					map.tileReservation[xAt  ][yAt+1] = ReserveTileType.Buffer;
					map.tileReservation[xAt+1][yAt+1] = ReserveTileType.Buffer;
				}
				
				// Counts the alcove once its walls are cut, whether or not the pattern fit, so
				// format.max limits the number of openings carved on this wall.
				alcovePlaced++;
			}
		}
		return (alcovePlaced > 0);
	}

	/**
	 * Mirror of placeAlcovesNorthWide2Deep2 for the wall below the band: the same 4-wide, 2-deep
	 * frame with dy flipped, clearing rows edgeY and edgeY + 1. It does not read the placement
	 * result or add Buffer tiles, and it counts every opening it cuts.
	 */
	private boolean placeAlcovesSouthWide2Deep2(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		final int[][] wallOffsets =
				{
						{-1,  0},
						{-1,  1},
						{ 0,  1},
						{ 1,  1},
						{ 2,  1},
						{ 3,  1},
						{ 4,  1},
						{ 4,  0},
				};
		final int[][] noWallOffsets =
				{
						{ 0, -1},
						{ 1, -1},
						{ 2, -1},
						{ 3, -1},
				};

		int alcovePlaced = 0;
		// edgeY is already the first row below the band, so nothing is subtracted; the + 0d keeps
		// the same form as the north version.
		final double y = room.position.y + edgeY + 0d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			
			int xAt = (int) room.position.x + x;
			int yAt = (int) y;

			boolean allWalls = isAllWalls(map.tileReservation, xAt, yAt, wallOffsets);
			boolean noWalls = isNoWalls(map.tileReservation, xAt, yAt, noWallOffsets);

			if (allWalls && noWalls)
			{
				
				// The pattern is anchored on the deeper cleared row, edgeY + 1, matching the north
				// version's anchor on its deeper row, edgeY − 2.
				removeWalls(map,room,new MapArea(x,edgeY,4,1));
				removeWalls(map,room,new MapArea(x,edgeY + 1d,4,1));
				
				PlacementRequest
				.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(format.whichFeature,true))
				.atLocation(x,(int)edgeY + 1)
				.withNorthPadding(1)
				.applyTo(map.tileReservation, room);

				alcovePlaced++;
			}
		}
		return (alcovePlaced > 0);
	}

	/**
	 * A variant with a stepped opening: the full 4-wide front row is cleared, but only the middle
	 * two tiles of the row behind it. The tile tests are written out inline, and each continue
	 * rejects the column as soon as one tile fails. The placement result is not read.
	 */
	private boolean placeAlcovesNorthWide2Deep(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY - 1d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			// Same frame as the tables in placeAlcovesNorthWide2Deep2. It needs walls at x−1 and
			// x+4 on rows y and y−1, walls across row y−1, and no wall in the band row y+1 for
			// x..x+3.
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y - 0] != ReserveTileType.Wall) continue;

			// The front row spans four columns, but the back row covers only x+1 and x+2, so the
			// back of the alcove is two tiles narrower.
			removeWalls(map,room,new MapArea(x,edgeY - 1d,4,1));
			removeWalls(map,room,new MapArea(x + 1,edgeY - 2d,2,1));
			PlacementRequest
			.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(format.whichFeature,true))
			.atLocation(x,(int)edgeY - 1)
			.withSouthPadding(1)
			.applyTo(map.tileReservation, room);
		}
		return (alcovePlaced > 0);
	}

	/**
	 * South mirror of placeAlcovesNorthWide2Deep. The tests have dy flipped; it clears four tiles
	 * on edgeY and the middle two on edgeY + 1, then places the pattern on edgeY.
	 */
	private boolean placeAlcovesSouthWide2Deep(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY + 0d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y - 0] != ReserveTileType.Wall) continue;

			removeWalls(map,room,new MapArea(x,edgeY,4,1));
			removeWalls(map,room,new MapArea(x + 1,edgeY + 1d,2,1));
			PlacementRequest
			.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(format.whichFeature,true))
			.atLocation(x,(int)edgeY)
			.withNorthPadding(1)
			.applyTo(map.tileReservation, room);
		}
		return (alcovePlaced > 0);
	}

	/**
	 * Single-row, 4-wide alcove above the band. It uses the same tile tests as the two-deep
	 * version but clears only the wall row at edgeY − 1, and a column counts toward format.max
	 * only when the pattern places.
	 */
	private boolean placeAlcovesNorthWide2(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY - 1d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y - 0] != ReserveTileType.Wall) continue;

			// Walls are cleared before the pattern is tried, so a failed placement still leaves a
			// 4-wide gap in the wall.
			removeWalls(map,room,new MapArea(x,edgeY - 1d,4,1));
			boolean success = 
					PlacementRequest
					.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY - 1)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);

			if (success) alcovePlaced++;
		}
		return (alcovePlaced > 0);
	}

	/**
	 * South mirror of placeAlcovesNorthWide2, clearing and placing on edgeY itself.
	 */
	private boolean placeAlcovesSouthWide2(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY + 0d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 4][(int) y - 0] != ReserveTileType.Wall) continue;

			removeWalls(map,room,new MapArea(x,edgeY,4,1));
			boolean success = 
					PlacementRequest
					.placePattern(new CryptAlcoveWide2_PlaceableFeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY)
					.withNorthPadding(1)
					.applyTo(map.tileReservation, room);

			if (success) alcovePlaced++;
		}
		return (alcovePlaced > 0);
	}

	/**
	 * A 3-wide alcove above the band with a one-tile niche behind its middle. It needs walls at
	 * x−1 and x+3 on rows y, y−1 and y−2, walls across row y−2 from x to x+3, and open band tiles
	 * below x..x+2. After clearing, the Wide1 pattern goes on the front row; only if it fits does
	 * a random 1×1 crypt feature go into the niche, and only those successes are counted.
	 */
	private boolean placeAlcovesNorthWide1Deep(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY - 1d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 0] != ReserveTileType.Wall) continue;

			// The front row is x..x+2 on edgeY − 1, and the niche is the single tile at x+1 on
			// edgeY − 2, where the 1×1 feature is placed.
			removeWalls(map,room,new MapArea(x,edgeY - 1d,3,1));
			removeWalls(map,room,new MapArea(x + 1,edgeY - 2d,1,1));
			
			boolean success =
					PlacementRequest
					.placePattern(new CryptAlcoveWide1_Placeable_FeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY - 1)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);
			
			// The niche feature is tried only after the alcove pattern succeeds. Its own result is
			// not checked, so the alcove still counts if the feature does not fit.
			if (success)
			{
				PlacementRequest
				.placeFeature(getCryptFeature_1x1())
				.atLocation(x + 1,(int)edgeY - 2)
				.applyTo(map.tileReservation, room);

				alcovePlaced++;
			}

		}
		return (alcovePlaced > 0);
	}

	/**
	 * South mirror of placeAlcovesNorthWide1Deep, with dy flipped: the front row is on edgeY and
	 * the niche at x+1 on edgeY + 1.
	 */
	private boolean placeAlcovesSouthWide1Deep(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY + 0d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 2] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 0] != ReserveTileType.Wall) continue;

			removeWalls(map,room,new MapArea(x,edgeY,3,1));
			removeWalls(map,room,new MapArea(x + 1,edgeY + 1d,1,1));
			boolean success =
					PlacementRequest
					.placePattern(new CryptAlcoveWide1_Placeable_FeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY)
					.withNorthPadding(1)
					.applyTo(map.tileReservation, room);
			
			if (success)
			{
				PlacementRequest
				.placeFeature(getCryptFeature_1x1())
				.atLocation(x + 1,(int)edgeY + 1)
				.applyTo(map.tileReservation, room);
				
				alcovePlaced++;
			}

		}
		return (alcovePlaced > 0);
	}

	/**
	 * Single-row, 3-wide alcove above the band. It needs walls at x−1 and x+3 on rows y and y−1,
	 * walls across row y−1, and open band below x..x+2. It clears three tiles of the wall row and
	 * counts only placed patterns.
	 */
	private boolean placeAlcovesNorthWide1(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY - 1d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 0] != ReserveTileType.Wall) continue;

			// The wall is cleared before placement, so a pattern that fails leaves a bare 3-wide
			// gap.
			removeWalls(map,room,new MapArea(x,edgeY - 1d,3,1));
			boolean success = 
					PlacementRequest
					.placePattern(new CryptAlcoveWide1_Placeable_FeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY - 1)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);

			if (success) alcovePlaced++;
		}
		return (alcovePlaced > 0);
	}

	/**
	 * South mirror of placeAlcovesNorthWide1, clearing and placing on edgeY.
	 */
	private boolean placeAlcovesSouthWide1(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY + 0d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 3][(int) y - 0] != ReserveTileType.Wall) continue;

			removeWalls(map,room,new MapArea(x,edgeY,3,1));
			boolean success = 
					PlacementRequest
					.placePattern(new CryptAlcoveWide1_Placeable_FeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY)
					.withNorthPadding(1)
					.applyTo(map.tileReservation, room);

			if (success) alcovePlaced++;
		}
		return (alcovePlaced > 0);
	}

	/**
	 * The smallest alcove: a 2-wide, single-row opening above the band. It is framed by walls at
	 * x−1 and x+2 on rows y and y−1, backed by wall across row y−1, and counts only placed
	 * patterns.
	 */
	private boolean placeAlcovesNorthSimple(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY - 1d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 0] != ReserveTileType.Wall) continue;

			removeWalls(map,room,new MapArea(x,edgeY - 1d,2,1));
			boolean success =
					PlacementRequest
					.placePattern(new CryptAlcoveSimple1_Placeable_FeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY - 1)
					.withSouthPadding(1)
					.applyTo(map.tileReservation, room);

			if (success) alcovePlaced++;
		}
		return (alcovePlaced > 0);
	}

	/**
	 * South mirror of placeAlcovesNorthSimple, clearing and placing on edgeY.
	 */
	private boolean placeAlcovesSouthSimple(MapGenContext map, MapRoom room, alcoveFormat format, double edgeY) {
		int alcovePlaced = 0;
		final double y = room.position.y + edgeY + 0d;
		for (int x=0; x<room.size.width && alcovePlaced < format.max; x++)
		{
			if (x % format.interval != format.offset) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 0] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x - 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 0][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 1][(int) y - 1] == ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y + 1] != ReserveTileType.Wall) continue;
			if (map.tileReservation[(int) room.position.x + x + 2][(int) y - 0] != ReserveTileType.Wall) continue;

			removeWalls(map,room,new MapArea(x,edgeY,2,1));
			boolean success =
					PlacementRequest
					.placePattern(new CryptAlcoveSimple1_Placeable_FeaturePattern(format.whichFeature,true))
					.atLocation(x,(int)edgeY)
					.withNorthPadding(1)
					.applyTo(map.tileReservation, room);

			if (success) alcovePlaced++;
		}
		return (alcovePlaced > 0);
	}

	/**
	 * Maps each randInt outcome from 1 to 4 to one feature id. It furnishes the niches of the deep
	 * Wide1 alcoves.
	 */
	private String getCryptFeature_1x1() {

		int featureCount = 4;
		int which = Utils.randInt(1, featureCount);

		switch (which)
		{
		case 1:
			return "desertcrypt_torchstand";
		case 2:
			return "desertcrypt_torchstand_extinguished";
		case 3:
			return "desertcrypt_torchstand_broken";
		case 4:
			return "desertcrypt_brazier";
		}
		
		// Reached only if randInt returns a value outside 1–4.
		return "";
	}

	/**
	 * Takes a room-relative area. It shifts a copy by the room's x1/y1 into map coordinates for
	 * MapGenUtil.clearWall, then shrinks the unshifted area and walks it tile by tile. Tiles
	 * marked Reserved or Buffer are set back to None and unblocked; other marks are left as they
	 * are.
	 */
	@Override
	protected void removeWalls(MapGenContext map, MapRoom room, MapArea area){
		byte[][] tileReservation = map.tileReservation;
		boolean[][] isBlocked = map.isBlocked;
		int x1;
		int x2;
		int y1;
		int y2;
		// The room origin from x1/y1 is added to each room-relative coordinate in the loop before
		// the map grids are indexed.
		int xRoom = (int) room.x1();
		int yRoom = (int) room.y1();
		MapArea copy = area.copy();
		copy.position.x = (int) (copy.position.x + room.x1());
		copy.position.y = (int) (copy.position.y + room.y1());
		// clearWall receives the full, unshrunk area in map coordinates.
		MapGenUtil.clearWall(map, copy);
		//free reserved tiles inside the area, leaving its border untouched
		area = area.shrink(1);
		x2 = area.x2();
		y2 = area.y2();
		// The loops stop before x2 and y2, so if shrinking leaves no interior, no tile is freed.
		for (x1 = area.x1(); x1 < x2; x1++) {
			int xCo = xRoom + x1;
			for (y1 = area.y1(); y1 < y2; y1++) {
				int yCo = yRoom + y1;
				if (tileReservation[xCo][yCo] == ReserveTileType.Reserved || tileReservation[xCo][yCo] == ReserveTileType.Buffer) {
					tileReservation[xCo][yCo] = ReserveTileType.None;
					isBlocked[xCo][yCo] = false;
				}
			}
		}
	};

	/**
	 * Returns true when none of the offset tiles around (x, y) is a Wall; callers pass their
	 * no-wall table here despite the parameter name. An empty table gives true.
	 */
	private boolean isNoWalls(byte[][] tileReservation, int x, int y, int[][] wallOffsets) {
		for (int[] offset : wallOffsets)
		{
			int checkX = x + offset[0];
			int checkY = y + offset[1];
			if (tileReservation[checkX][checkY] == ReserveTileType.Wall) return false;
		}
		return true;
	}

	/**
	 * Returns true only when every offset tile is a Wall, and returns false at the first tile that
	 * is not. An empty table gives true.
	 */
	private boolean isAllWalls(byte[][] tileReservation, int x, int y, int[][] wallOffsets) {
		for (int[] offset : wallOffsets)
		{
			int checkX = x + offset[0];
			int checkY = y + offset[1];
			if (tileReservation[checkX][checkY] != ReserveTileType.Wall) return false;
		}
		return true;
	}
	
}//end public class ProcessionHall_Room extends RoomDecorator
