/*
 * Decorates a dungeon room as a walled sanctum with living quarters, a central dining set and
 * scattered loot crates. All coordinates are offsets from the room origin. _apply runs the steps
 * in a fixed order: it finds and reserves entry tiles, lays walls from a fixed coordinate table,
 * bores the entrances, then places features, the dining area and a random subset of crates. Each
 * placement goes through a PlacementRequest applied to the map's shared tileReservation, so later
 * requests compete with earlier ones for tiles.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.CultistDiningTable_Placeable_FeaturePattern;
import dot.mapgen3.patterns.SanctumLargeGardenPlot_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.List;

public class SanctumCenacle extends RoomDecorator
{
	private static final long serialVersionUID = 6721421964809144302L;

	public SanctumCenacle()
	{
		super("sanctum_cenecle");
	}

	@Override
	public MapSize getPreferredSize()
	{
		// The interior spans x 0..27 and y 0..15. The wall table in addWalls frames exactly that
		// area with a border at x -1, x 28..29, y -1 and y 16..17.
		return new MapSize(28, 16);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		// Entry tiles come from the bare room area before any walls exist, so the openings follow
		// the room's real connections rather than the new wall layout.
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);

		// Walls go in only after the entry tiles are reserved.
		addWalls(map, room);

		// Drilling happens after addWalls, so the openings are cut through the wall tiles just
		// laid; swapping the two calls would let walls close the entrances again.
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());

		addFeatures(map, room);
		addDiningArea(map, room);
		addCrates(map, room);
	}

	private void addWalls(MapGenContext map, MapRoom room)
	{
		// Each triple is x, y and a type value that is the same for every entry. Besides the outer
		// frame, the table builds inner partitions: columns at x 7 and 20 for y 0..5, and a row at
		// y 4 from x 9 to 19. That row leaves gaps at x 11 and x 16, which addFeatures fills with
		// doors.
		int[][] walls = new int[][]{{-1,-1,15},{-1,0,15},{-1,1,15},{-1,2,15},{-1,3,15},{-1,4,15},{-1,5,15},{-1,6,15},{-1,7,15},{-1,8,15},{-1,9,15},{-1,10,15},{-1,11,15},{-1,12,15},{-1,13,15},{-1,14,15},{-1,15,15},{-1,16,15},{-1,17,15},{0,-1,15},{0,0,15},{0,1,15},{0,4,15},{0,5,15},{0,9,15},{0,10,15},{0,11,15},{0,16,15},{0,17,15},{1,-1,15},{1,0,15},{1,16,15},{1,17,15},{2,-1,15},{2,16,15},{2,17,15},{3,-1,15},{3,16,15},{3,17,15},{4,-1,15},{4,16,15},{4,17,15},{5,-1,15},{5,0,15},{5,16,15},{5,17,15},{6,-1,15},{6,0,15},{6,1,15},{6,4,15},{6,5,15},{6,15,15},{6,16,15},{6,17,15},{7,-1,15},{7,0,15},{7,1,15},{7,2,15},{7,3,15},{7,4,15},{7,5,15},{7,15,15},{7,16,15},{7,17,15},{8,-1,15},{8,0,15},{8,1,15},{8,4,15},{8,5,15},{8,15,15},{8,16,15},{8,17,15},{9,-1,15},{9,0,15},{9,4,15},{9,16,15},{9,17,15},{10,-1,15},{10,4,15},{10,16,15},{10,17,15},{11,-1,15},{11,16,15},{11,17,15},{12,-1,15},{12,4,15},{12,16,15},{12,17,15},{13,-1,15},{13,4,15},{13,16,15},{13,17,15},{14,-1,15},{14,4,15},{14,16,15},{14,17,15},{15,-1,15},{15,4,15},{15,16,15},{15,17,15},{16,-1,15},{16,16,15},{16,17,15},{17,-1,15},{17,4,15},{17,16,15},{17,17,15},{18,-1,15},{18,0,15},{18,4,15},{18,16,15},{18,17,15},{19,-1,15},{19,0,15},{19,1,15},{19,4,15},{19,5,15},{19,15,15},{19,16,15},{19,17,15},{20,-1,15},{20,0,15},{20,1,15},{20,2,15},{20,3,15},{20,4,15},{20,5,15},{20,15,15},{20,16,15},{20,17,15},{21,-1,15},{21,0,15},{21,1,15},{21,4,15},{21,5,15},{21,15,15},{21,16,15},{21,17,15},{22,-1,15},{22,0,15},{22,16,15},{22,17,15},{23,-1,15},{23,16,15},{23,17,15},{24,-1,15},{24,16,15},{24,17,15},{25,-1,15},{25,16,15},{25,17,15},{26,-1,15},{26,0,15},{26,16,15},{26,17,15},{27,-1,15},{27,0,15},{27,1,15},{27,4,15},{27,5,15},{27,9,15},{27,10,15},{27,11,15},{27,16,15},{27,17,15},{28,-1,15},{28,0,15},{28,1,15},{28,2,15},{28,3,15},{28,4,15},{28,5,15},{28,6,15},{28,7,15},{28,8,15},{28,9,15},{28,10,15},{28,11,15},{28,12,15},{28,13,15},{28,14,15},{28,15,15},{28,16,15},{28,17,15},{29,-1,15},{29,0,15},{29,1,15},{29,2,15},{29,3,15},{29,4,15},{29,5,15},{29,6,15},{29,7,15},{29,8,15},{29,9,15},{29,10,15},{29,11,15},{29,12,15},{29,13,15},{29,14,15},{29,15,15},{29,16,15},{29,17,15}};
		map.addRoomWallsSafe(room, walls);
	}

	private void addDiningArea(MapGenContext map, MapRoom room)
	{
		// (14,8) is the centre of the preferred 28 by 16 size, so the carpet sits mid-room.
		PlacementRequest.placeFeature("desertcrypt_bigcarpet")
			.atLocation(14,8)
			.applyTo(map.tileReservation, room);

		// The table pattern uses the same anchor as the carpet, so the two stack on one spot; the
		// carpet is requested first.
		PlacementRequest.placePattern(new CultistDiningTable_Placeable_FeaturePattern())
			.atLocation(14,8)
			.applyTo(map.tileReservation, room);
	}

	private void addCrates(MapGenContext map, MapRoom room)
	{
		// There are 17 candidate tiles. Wrapping List.of in an ArrayList gives a modifiable list
		// instead of the immutable one List.of returns. Several candidates at y 6 are the same
		// tiles used by the wall sigils and tapestries in addFeatures, which run earlier.
		ArrayList<MapPosition> cratePositions = new ArrayList<>(List.of(
			new MapPosition(7,6),
			new MapPosition(8,6),
			new MapPosition(20,6),
			new MapPosition(6,6),
			new MapPosition(21,6),
			new MapPosition(27,7),
			new MapPosition(27,12),
			new MapPosition(4,15),
			new MapPosition(5,15),
			new MapPosition(9,15),
			new MapPosition(0,8),
			new MapPosition(0,7),
			new MapPosition(0,13),
			new MapPosition(10,15),
			new MapPosition(9,9),
			new MapPosition(8,9),
			new MapPosition(9,10)
		));

		// The count comes from Utils.randInt(2, 8), and randomItems then draws that many positions
		// from the candidates. Crate totals therefore vary from room to room.
		int cratesToPlace = Utils.randInt(2, 8);
		ArrayList<MapPosition> selectedPositions = Utils.randomItems(cratePositions, cratesToPlace);

		for (MapPosition pos : selectedPositions)
		{
			PlacementRequest.placeFeature("darkwood_crate")
				.withLoot("sanctum_crate")
				.atLocation(pos.x, pos.y)
				.applyTo(map.tileReservation, room);
		}
	}

	private void addFeatures(MapGenContext map, MapRoom room)
	{
		// Passing room to applyTo makes these coordinates room-relative, like every other
		// PlacementRequest in this class.
		PlacementRequest.placeFeature("bed_1_north")
		.atLocation(26,1, true)
		.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bed_1_west")
			.atLocation(2,0, true)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_chest_1_north")
			.withLoot("sanctum_chest_t1")
			.atLocation(23,0, true)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_chest_1_north")
			.withLoot("sanctum_chest_t1")
			.atLocation(15,1, true)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_brazier")
			.atLocation(20,11, true)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_brazier")
			.atLocation(3,11, true)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_chair_ne")
			.atLocation(2,3, true)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_chair_nw")
			.atLocation(24,4, true)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_dark_table")
			.atLocation(2,2, true)
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_dark_table")
			.atLocation(23,3, true)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("desertcrypt_statue_wizard")
			.atLocation(11,1, true)
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("darkwood_weaponrack_1_north")
			.withLoot("sanctum_weaponrack")
			.atLocation(13,5)
			.applyTo(map.tileReservation, room);

		// All four stained-glass panels sit at y 0, directly below the top border row at y -1, so
		// each has a wall behind it for againstWallOnly.
		PlacementRequest.placeFeature("cultist_stained_glass")
			.atLocation(24,0)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_stained_glass")
			.atLocation(3,0)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_stained_glass")
			.atLocation(12,0)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_stained_glass")
			.atLocation(15,0)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);

		// Sigils at (6,6), (8,6), (19,6) and (21,6) sit just below wall tiles at y 5 in the
		// partition blocks, which gives them the wall they require.
		PlacementRequest.placeFeature("cultist_wall_sigil")
			.atLocation(6,6)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_wall_sigil")
			.atLocation(8,6)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_wall_sigil")
			.atLocation(21,6)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_wall_sigil")
			.atLocation(19,6)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("cultist_wall_tapestry")
			.atLocation(7,6)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_wall_tapestry")
			.atLocation(20,6)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		
		// The torches at (10,5) and (17,5) each sit under a wall tile of the y 4 partition row.
		PlacementRequest.placeFeature("cultist_walltorch_north")
			.atLocation(10,5)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north")
			.atLocation(17,5)
			.againstWallOnly()
			.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("desertcrypt_carpet")
			.atLocation(2,2)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("desertcrypt_carpet")
			.atLocation(10,1)
			.applyTo(map.tileReservation, room);
		
		PlacementRequest.placePattern(new SanctumLargeGardenPlot_FeaturePattern())
			.atLocation(22,10).applyTo(map.tileReservation, room);

		// Unlike the PlacementRequest calls, addDoor gets an absolute position, so the room origin
		// is added by hand. The offsets (11,4) and (16,4) are the two gaps left in the y 4 wall
		// row.
		map.addDoor(new MapPosition(room.position.x + 11.0, room.position.y + 4.0));
		map.addDoor(new MapPosition(room.position.x + 16.0, room.position.y + 4.0));
	}
}
