/*
 * Decorates a wide room as a classroom. It computes the walkway, insets jagged walls, picks a
 * podium tile near the right of the interior, and lays out desk columns to the podium's left,
 * always ending three tiles before it. Then come a bookshelf or wall shelves along the north wall,
 * a possible chest, tables and crates, and finally a generic item. Every placement passes the
 * shared mirrorHorizontally field, so walls and features flip together. Positions come from random
 * rolls, and the requests are applied to the map's tile reservation in call order.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacementBatch;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.JaggedInsetSelector;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumClassroom extends RoomDecorator {
	private static final long serialVersionUID = 20260602L;
	/**
	 * Passed to the wall selection and to every placement request in this class, so the whole
	 * layout mirrors as one.
	 */
	private boolean mirrorHorizontally=false;
	
	public SanctumClassroom() {
		super("sanctum_classroom");
	}


	@Override
	public MapSize getPreferredSize() {
		//make sure it's wider than it is tall, for desks
		
		int width = Utils.randInt(14,18);
		int height = Utils.randInt(11,15);
		
		// Caps height at two less than width: width 14 with height 15 becomes 14 by 12, while
		// width 16 with height 11 stays as drawn.
		if(height > width-2) {
			height = width-2;
		}
		
		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		MapArea roomArea = room.mapArea();
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Runs on the whole room area before the walls and any feature placement below.
		roomWalkwayCalculator.determineWalkway(map, roomArea);

		//outer walls
		new JaggedInsetSelector(3,5,0.2,true).over(roomArea).select(map, roomArea).mirrorHorizontally(roomArea,mirrorHorizontally).setAsWall(map);
		// Interior one tile in from each edge, measured from the room's own origin rather than
		// roomArea.position; a 16 by 12 room gives a 14 by 10 area at (1,1).
		MapArea deskArea = new MapArea(1,1,roomArea.size.width-2, roomArea.size.height-2);
		
		
		//place a podium somewhere along the middle
		MapPosition podiumPosition = selectPodiumPosition(map, room, deskArea);
		// The podium goes in before the desks because addDesks derives every desk column from its
		// x.
		PlacementRequest.placeFeature("cultist_podium_south_west").atLocation(podiumPosition.x, podiumPosition.y, true).withPadding(1).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
		
		
		//down the rest of the room place a bunch of desks
		addDesks(map, room, podiumPosition.x, deskArea.size.height);
		
		// Wall shelves are only a fallback, used when addBookShelves takes its 40% no-bookshelf
		// branch.
		boolean didPlace=addBookShelves(map, room);
		if(!didPlace) {
			addWallShelves(map,room);
		}
		addChest(map, room);
		addTables(map, room);
		MapUtil.addItem(map, room, params);
	}

	private MapPosition selectPodiumPosition(MapGenContext map, MapRoom room, MapArea deskArea) {
		int x = deskArea.position.x;
		int y = deskArea.position.y;
		int width = deskArea.size.width;
		int height = deskArea.size.height;
		
		// Near the right of the desk area: for a 14-wide area starting at x 1 this is 13 minus a
		// small random offset.
		int xPodiumAt = x+width-2-Utils.randInt(1);
		//pick a row below the top third of the desk area
		int yPodiumAt = y+(height/3)+Utils.randIndex(height-(height/3)-(height/2))+Utils.randInt(1);
		return new MapPosition(xPodiumAt,yPodiumAt);
	}
	
	private void addWallShelves(MapGenContext map, MapRoom room) {
		//always place one against the top, with padding on the ends
		
		String key = Utils.randomItem("cultist_wall_shelf_wide","cultist_wall_shelf_wide_books","cultist_wall_shelf_wide_potions");
		// The first shelf is always a wide one; a plain shelf maps to a null loot key.
		String lootKey = getWallShelfLootKey(key);
		PlacementRequest.placeLootableFeature(key, lootKey).atLocation(PlacementLocation.NorthFittedStrict).withSouthPadding(1)
			.withWestPadding(1).withEastPadding(1).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
		
		//add one or two more against the top, padded the same way
		int wallShelfCount = Utils.randInt(1, 2);
		// Extra shelves may also be narrow and use the same north-wall fitting and padding as the
		// first.
		for(int i=0;i<wallShelfCount;i++) {
			key = Utils.randomItem("cultist_wall_shelf_wide","cultist_wall_shelf_wide_books",
					"cultist_wall_shelf_wide_potions","cultist_wall_shelf_narrow","cultist_wall_shelf_narrow_books",
					"cultist_wall_shelf_narrow_potions");
			lootKey = getWallShelfLootKey(key);
			PlacementRequest.placeLootableFeature(key, lootKey).atLocation(PlacementLocation.NorthFittedStrict).withSouthPadding(1)
				.withWestPadding(1).withEastPadding(1).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
		}
	}

	/**
	 * Books and potions shelves use a loot table with the same name as the feature; plain shelves
	 * and any other key give null.
	 */
	private String getWallShelfLootKey(String featureKey) {
		return switch (featureKey) {
		case "cultist_wall_shelf_narrow_books" -> "cultist_wall_shelf_narrow_books";
		case "cultist_wall_shelf_wide_books" -> "cultist_wall_shelf_wide_books";
		case "cultist_wall_shelf_narrow_potions" -> "cultist_wall_shelf_narrow_potions";
		case "cultist_wall_shelf_wide_potions" -> "cultist_wall_shelf_wide_potions";
		default -> null;
		};
	}

	/**
	 * height is the desk-area height. deskXs holds the first column's absolute x followed by the
	 * gap to each next column, which the placement loop sums.
	 */
	private void addDesks(MapGenContext map, MapRoom room, int xPodiumAt, int height) {
		//start one after the edge
		int yDeskStart = 2+Utils.randInt(1);
		int desksWidth = (xPodiumAt-3)-Utils.randInt(1);//be at least 2 spaces away from the podium.
		// Rows left below yDeskStart after a bottom margin: height 10, yDeskStart 2 and a zero
		// offset give 7.
		int desksHeight = (height-1)-Utils.randInt(1)-yDeskStart;
		int[] deskXs;
		
		// Every branch ends its last column at xPodiumAt-3; here the columns sit at xPodiumAt-12,
		// -9, -6 and -3.
		if(desksWidth >= 11) {
			int xStart = (xPodiumAt-1)-(3*3+2);
			deskXs = new int[] {xStart,3,3,3};
		} else if(desksWidth == 10) {
			int xStart = (xPodiumAt-1)-10;
			deskXs = new int[] {xStart,2,2,2};
			// Widens two of the three gaps to 3, a total of 8, so from a start of xPodiumAt-11 the
			// last column still lands at xPodiumAt-3.
			int skip = Utils.randIndex(3);
			for(int i=0;i<3;i++) {
				if(i!=skip) {
					deskXs[1+i] = deskXs[1+i]+1;
				}
			}
		} else if(desksWidth >= 8) {
			// Three columns at xPodiumAt-9, -6 and -3.
			int xStart = (xPodiumAt-1)-8;
			deskXs = new int[] {xStart,3,3};
		} else if(desksWidth == 7) {
			int xStart = (xPodiumAt-1)-(5+2);
			deskXs = new int[] {xStart,2,2};
			// One of the two gaps becomes 3, a total of 5 from xPodiumAt-8.
			int skip = Utils.randIndex(2);
			for(int i=0;i<2;i++) {
				if(i!=skip) {
					deskXs[1+i] = deskXs[1+i]+1;
				}
			}
		} else{
			// Narrowest case: two columns at xPodiumAt-6 and -3.
			int xStart = (xPodiumAt-1)-(5);
			deskXs = new int[] {xStart, 3};
		}
		
		int deskRowCount;
		int desksRealHeight;
		// desksRealHeight is the span the rows use. Rows at offsets 0, 3 and 6 plus two tiles for
		// the last row give 8, dropping one gap gives 7, and two rows at 0 and 3 give 5.
		if(desksHeight >= 8) {
			deskRowCount = 3;
			desksRealHeight = 8;
		} else if (desksHeight == 7) {
			deskRowCount = 3;
			desksRealHeight = 7;
		} else {
			deskRowCount = 2;
			desksRealHeight = 5;
		}
		
		// Spends the leftover rows as a random top margin; desksHeight 9 with span 8 passes 1 to
		// randInt.
		yDeskStart += Utils.randInt(desksHeight - desksRealHeight);
		
		String[] deskKeys = new String[] {
				"cultist_schooldesk_crooked1_01_east",
				"cultist_schooldesk_crooked2_01_east",
				"cultist_schooldesk_straight1_01_east",
				"cultist_schooldesk_straight2_01_east"
				};
		//the booklet and the book are placed at most once each
		ArrayList<String> largerDecoKeys = Utils.arrayListOf(
				"cultist_schooldesk_bluebooklet_01_east",
				"cultist_schooldesk_parchment_01_east",
				"cultist_schooldesk_redbook_01_east");
		
		// Quills are only collected here and placed after all desks, so the randomItems call below
		// caps how many appear.
		ArrayList<MapPosition> quillPositions = new ArrayList<MapPosition>();
		
		int deskXAt = 0;
		// The first entry of deskXs is an absolute x and later ones are gaps, so deskXAt
		// accumulates.
		for(int deskX : deskXs){
			deskXAt += deskX;
			int deskYAt = yDeskStart;
			boolean[] shouldSpace = new boolean[] { true, true, true };
			if(desksRealHeight == 7) {
				// Only the 7-tile layout removes one of the first two gaps; the third flag comes
				// after the last row and has no effect.
				shouldSpace[Utils.randIndex(2)] = false;
			}
			for(int i=0;i<deskRowCount;i++) {
				String deskKey = Utils.randomItem(deskKeys);
				PlacementRequest.placeFeature(deskKey).atLocation(deskXAt, deskYAt, true).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
				// Candle and quill exclude each other: a desk becomes a quill candidate only if it
				// rolled no candle, about 19% of desks (0.75 × 0.25).
				if(Utils.roll(0.25)) {
					PlacementRequest.placeFeature("cultist_schooldesk_candle_01_east").atLocation(deskXAt, deskYAt).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
				} else if(Utils.roll(0.25)) {
					quillPositions.add( new MapPosition(deskXAt, deskYAt) );
				}
				if(Utils.roll(0.25)) {
					String largerDecoKey = Utils.randomItem(largerDecoKeys);
					PlacementRequest.placeFeature(largerDecoKey).atLocation(deskXAt, deskYAt).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
					// The booklet and red book are removed once used, while the parchment stays in
					// the list and can repeat; the list is shared across all columns.
					if(largerDecoKey.equals( "cultist_schooldesk_bluebooklet_01_east") ||
							largerDecoKey.equals( "cultist_schooldesk_redbook_01_east")) {
						largerDecoKeys.remove(largerDecoKey);
					}
				}
				// Row pitch is 2, plus 1 when this gap is kept.
				deskYAt = deskYAt+2;
				if(shouldSpace[i]) {
					deskYAt++;
				}
			}
		}
		
		ArrayList<MapPosition> selectedQuillPositions = Utils.randomItems(quillPositions, 2);
		for(MapPosition quillPosition : selectedQuillPositions) {
			PlacementRequest.placeFeature("cultist_schooldesk_quill_01_east").atLocation(quillPosition).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
		}
	}
	
	private boolean addBookShelves(MapGenContext map, MapRoom room) {
		double roll = Utils.randDouble();
		// 40% gives no bookshelf and the caller then adds wall shelves, 10% gives a bookshelf
		// without loot, and the remaining 50% gives one with the sanctum bookshelf loot.
		if(roll < 0.4) {
			return false;
		}
		if(roll < 0.5) {
			//no loot
			PlacementRequest.placeFeature(MapUtil.getRandomLargeDarkwoodBookshelf()).atLocation(PlacementLocation.NorthFittedStrict)
			.withSouthPadding(1).withWestPadding(1).withEastPadding(1).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
			return true;
		}
		
		//with bookshelf loot
		PlacementRequest.placeFeature(MapUtil.getRandomLargeDarkwoodBookshelf()).withLoot("sanctum_bookshelf_large")
		.atLocation(PlacementLocation.NorthFittedStrict)
		.withSouthPadding(1).withWestPadding(1).withEastPadding(1).mirrorHorizontally(mirrorHorizontally).applyTo(map.tileReservation, room);
		return true;
	}
	
	private void addChest(MapGenContext map, MapRoom room) {
		// Only 20% of classrooms get a chest; the batch then picks the north, east or west option,
		// each padded on the side facing the interior.
		if(!Utils.roll(0.20)) {
			return;
		}
		PlacementRequest north = PlacementRequest.placeLootableFeature("darkwood_chest_1_north", "sanctum_chest_t1")
				.atLocation(PlacementLocation.NorthFittedStrict).withSouthPadding(1).mirrorHorizontally(mirrorHorizontally);
		PlacementRequest east = PlacementRequest.placeLootableFeature("darkwood_chest_1_east", "sanctum_chest_t1")
				.atLocation(PlacementLocation.EastFittedStrict).withWestPadding(1).mirrorHorizontally(mirrorHorizontally);
		PlacementRequest west = PlacementRequest.placeLootableFeature("darkwood_chest_1_west", "sanctum_chest_t1")
				.atLocation(PlacementLocation.WestFittedStrict).withEastPadding(1).mirrorHorizontally(mirrorHorizontally);
		
		PlacementBatch.placeRandomFeature()
		.addOption(north)
		.addOption(east)
		.addOption(west)
		.applyTo(map.tileReservation, room);
	}
	
	
	private void addTables(MapGenContext map, MapRoom room) {
		// These three requests are built once and reused by every batch in the loop below.
		PlacementRequest east = PlacementRequest.placeFeature("darkwood_table1x3_1").atLocation(PlacementLocation.EastFittedStrict).withWestPadding(1).mirrorHorizontally(mirrorHorizontally);
		PlacementRequest south = PlacementRequest.placeFeature("darkwood_table3x1_1").atLocation(PlacementLocation.SouthFittedStrict).withNorthPadding(1).mirrorHorizontally(mirrorHorizontally);
		PlacementRequest west = PlacementRequest.placeFeature("darkwood_table1x3_1").atLocation(PlacementLocation.WestFittedStrict).withEastPadding(1).mirrorHorizontally(mirrorHorizontally);
		
		int tables = Utils.randInt(0, 2);
		// Each table is a fresh random choice among the east, west and south walls.
		for(int i=0;i<tables;i++) {
			PlacementBatch.placeRandomFeature()
			.addOption(east)
			.addOption(west)
			.addOption(south)
			.applyTo(map.tileReservation, room);
		}
		
		int crates = Utils.randInt(1, 4);
		for(int i=0;i<crates;i++) {
			String crateKey = Utils.randomItem("darkwood_crate","darkwood_crate_broken");
			// Whole crates carry the sanctum crate loot; broken ones get null.
			String lootKey = switch (crateKey) {
			case "darkwood_crate" ->  "sanctum_crate";
			default -> null;
			};
			// The four requests are rebuilt for each crate because the key and loot can change
			// between crates.
			PlacementRequest crateNorth = PlacementRequest.placeLootableFeature(crateKey, lootKey).atLocation(PlacementLocation.NorthFittedStrict).withSouthPadding(1).mirrorHorizontally(mirrorHorizontally);
			PlacementRequest crateEast = PlacementRequest.placeLootableFeature(crateKey, lootKey).atLocation(PlacementLocation.EastFittedStrict).withWestPadding(1).mirrorHorizontally(mirrorHorizontally);
			PlacementRequest crateSouth = PlacementRequest.placeLootableFeature(crateKey, lootKey).atLocation(PlacementLocation.SouthFittedStrict).withNorthPadding(1).mirrorHorizontally(mirrorHorizontally);
			PlacementRequest crateWest = PlacementRequest.placeLootableFeature(crateKey, lootKey).atLocation(PlacementLocation.WestFittedStrict).withEastPadding(1).mirrorHorizontally(mirrorHorizontally);
			PlacementBatch.placeRandomFeature()
			.addOption(crateNorth)
			.addOption(crateEast)
			.addOption(crateSouth)
			.addOption(crateWest)
			.applyTo(map.tileReservation, room);
		}
	}

}
