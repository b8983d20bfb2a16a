/*
 * Builds a fixed 25x25 room laid out by hand around a central feature. _apply keeps the room's
 * entrances usable: it finds and reserves the critical entry tiles, sets the fixed wall table,
 * then drills those entries open again. After that it places features at fixed positions, some
 * only by chance, and finally a note that carries two effects. Most positions are literal numbers
 * chosen to fit the fixed wall table, so the preferred size and the table must change together.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.SanctumHallwayFeatures_FeaturePattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;

import dalrovel.Params;
import dalrovel.map.Direction;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumVoidEye1 extends RoomDecorator {
	private static final long serialVersionUID = -5691837389567136567L;

	public SanctumVoidEye1() {
        super("sanctum_void_eye1");
	}

	@Override
	public MapSize getPreferredSize() {
		// The size is fixed because the wall table and every feature position below are written
		// for this one layout.
		return new MapSize(25, 25);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		// The entry tiles are found once and reused, so reserving and drilling later both act on
		// the same list.
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		
		// Walls must come after the reservation and before drillEntry, or the entrances may be
		// left sealed.
		addWalls(map, room);
		
		// reopen the entrances that the fixed wall layout may have closed
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());
		
		// Features are placed after the entries are drilled, so the drilled tiles are already open
		// when placement runs.
		addFeatures(map, room);
		
		addFloors(map, room);
		// The note is placed last, after the tables from addFeatures.
		addNote(map, room);
	}
	
	private void addNote(MapGenContext map, MapRoom room)
	{
		// A missing effect stops the method before any note is placed.
		ImmediateEffect effect1 = ImmediateEffectBank.instance.getSafeWithWarning("give_player_item");
		if (effect1 == null) {
			return ;
		}
		ImmediateEffectReference reference1 = new ImmediateEffectReference(effect1);
		reference1.params.add("item", "tempest_report_green_orb");
		
		ImmediateEffect effect2 = ImmediateEffectBank.instance.getSafeWithWarning("ReadLoreBook");
		// If this second lookup fails, the note is still skipped even though reference1 was
		// already built.
		if (effect2 == null) {
			return ;
		}
		ImmediateEffectReference reference2 = new ImmediateEffectReference(effect2);
		reference2.params.add("book", "tempest_report_green_orb");
		
		// Both references are attached to one feature in this order: the item effect, then the
		// lore book effect. The same key is passed as both the item and the book parameter.
		PlacementRequest.placeFeature("table_note")
		.atLocation(13, 6)
		.withEffect(reference1)
		.withEffect(reference2)
		.applyTo(map.tileReservation, room);
	}
	
	private void addFloors(MapGenContext map, MapRoom room) {
	}
	
	private void addWalls(MapGenContext map, MapRoom room) {
		// The table is fixed. Each entry is a triple that is handed whole to addRoomWallsSafe. Its
		// values run from -1 to 26, one step past each side of the 25x25 size.
		int[][] walls = { {-1,-1,15},{-1,0,15},{-1,1,15},{-1,2,15},{-1,3,15},{-1,4,15},{-1,5,15},{-1,6,15},{-1,7,15},{-1,8,15},{-1,9,15},{-1,10,15},{-1,11,15},{-1,12,15},{-1,13,15},{-1,14,15},{-1,15,15},{-1,16,15},{-1,17,15},{-1,18,15},{-1,19,15},{-1,20,15},{-1,21,15},{-1,22,15},{-1,23,15},{-1,24,15},{-1,25,15},{-1,26,15},{0,-1,15},{0,0,15},{0,5,15},{0,6,15},{0,7,15},{0,11,15},{0,12,15},{0,16,15},{0,17,15},{0,18,15},{0,24,15},{0,25,15},{0,26,15},{1,-1,15},{1,25,15},{1,26,15},{2,-1,15},{2,25,15},{2,26,15},{3,-1,15},{3,25,15},{3,26,15},{4,-1,15},{4,4,15},{4,5,15},{4,25,15},{4,26,15},{5,-1,15},{5,4,15},{5,8,15},{5,9,15},{5,10,15},{5,11,15},{5,12,15},{5,13,15},{5,14,15},{5,19,15},{5,20,15},{5,24,15},{5,25,15},{5,26,15},{6,-1,15},{6,0,15},{6,9,15},{6,10,15},{6,11,15},{6,14,15},{6,15,15},{6,16,15},{6,20,15},{6,24,15},{6,25,15},{6,26,15},{7,-1,15},{7,0,15},{7,24,15},{7,25,15},{7,26,15},{8,-1,15},{8,0,15},{8,5,15},{8,25,15},{8,26,15},{9,-1,15},{9,5,15},{9,6,15},{9,19,15},{9,25,15},{9,26,15},{10,-1,15},{10,5,15},{10,6,15},{10,18,15},{10,19,15},{10,25,15},{10,26,15},{11,-1,15},{11,5,15},{11,18,15},{11,24,15},{11,25,15},{11,26,15},{12,-1,15},{12,0,15},{12,5,15},{12,18,15},{12,24,15},{12,25,15},{12,26,15},{13,-1,15},{13,0,15},{13,5,15},{13,18,15},{13,25,15},{13,26,15},{14,-1,15},{14,5,15},{14,6,15},{14,18,15},{14,25,15},{14,26,15},{15,-1,15},{15,5,15},{15,6,15},{15,18,15},{15,19,15},{15,25,15},{15,26,15},{16,-1,15},{16,5,15},{16,19,15},{16,24,15},{16,25,15},{16,26,15},{17,-1,15},{17,0,15},{17,24,15},{17,25,15},{17,26,15},{18,-1,15},{18,0,15},{18,10,15},{18,11,15},{18,18,15},{18,24,15},{18,25,15},{18,26,15},{19,-1,15},{19,0,15},{19,4,15},{19,8,15},{19,9,15},{19,10,15},{19,11,15},{19,12,15},{19,18,15},{19,19,15},{19,20,15},{19,25,15},{19,26,15},{20,-1,15},{20,4,15},{20,5,15},{20,12,15},{20,13,15},{20,14,15},{20,15,15},{20,25,15},{20,26,15},{21,-1,15},{21,25,15},{21,26,15},{22,-1,15},{22,25,15},{22,26,15},{23,-1,15},{23,25,15},{23,26,15},{24,-1,15},{24,0,15},{24,4,15},{24,5,15},{24,6,15},{24,10,15},{24,11,15},{24,15,15},{24,16,15},{24,17,15},{24,24,15},{24,25,15},{24,26,15},{25,-1,15},{25,0,15},{25,2,15},{25,3,15},{25,4,15},{25,5,15},{25,6,15},{25,7,15},{25,8,15},{25,9,15},{25,10,15},{25,11,15},{25,12,15},{25,13,15},{25,14,15},{25,15,15},{25,16,15},{25,17,15},{25,19,15},{25,20,15},{25,22,15},{25,23,15},{25,24,15},{25,25,15},{25,26,15},{26,-1,15},{26,0,15},{26,1,15},{26,2,15},{26,3,15},{26,4,15},{26,5,15},{26,6,15},{26,7,15},{26,8,15},{26,9,15},{26,10,15},{26,11,15},{26,12,15},{26,13,15},{26,14,15},{26,15,15},{26,16,15},{26,17,15},{26,18,15},{26,19,15},{26,20,15},{26,21,15},{26,22,15},{26,23,15},{26,24,15},{26,25,15},{26,26,15}};
		
		// The whole table goes in one call. Editing any entry changes the layout that the
		// hard-coded feature positions rely on.
		map.addRoomWallsSafe(room, walls);
	}

	private void addFeatures(MapGenContext map, MapRoom room) {
		
		// The void eye is placed before every other feature.
		placeVoidEye(map, room);
		
		
		// Both stained glass pieces sit at y 1 and must be against a wall. They mirror each other
		// around the room's middle column.
		PlacementRequest.placeFeature("cultist_stained_glass")
		.atLocation(7, 1).againstWallOnly()
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("cultist_stained_glass")
		.atLocation(18, 1).againstWallOnly()
		.applyTo(map.tileReservation, room);
		
		
		// East-facing patterns sit at x 24, north-facing ones at y 0 and west-facing ones at x 0,
		// so each faces the edge it sits on.
		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.East))
		.atLocation(24, 18, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.East))
		.atLocation(24, 21, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.East))
		.atLocation(24, 1, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North))
		.atLocation(1, 0, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North))
		.atLocation(4, 0, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North))
		.atLocation(20, 0, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.North))
		.atLocation(22, 0, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.West))
		.atLocation(0, 2, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.West))
		.atLocation(0, 19, true)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placePattern(new SanctumHallwayFeatures_FeaturePattern(Direction.West))
		.atLocation(0, 22, true)
		.applyTo(map.tileReservation, room);
		
		
		
		// Table positions are fixed. The candles placed later reuse or border these spots.
		PlacementRequest.placeFeature("darkwood_table1x3_1")
		.atLocation(7, 9)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("darkwood_table3x1_1")
		.atLocation(11, 17)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("darkwood_table3x1_1")
		.atLocation(11, 6)
		.applyTo(map.tileReservation, room);



		// Each carpet rolls on its own with chance 0.7, so any subset of the four may appear.
		PlacementRequest.placeFeature("desertcrypt_carpet")
		.atLocation(1, 20)
		.withChanceToPlace(0.7)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("desertcrypt_carpet")
		.atLocation(21, 19)
		.withChanceToPlace(0.7)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("desertcrypt_carpet")
		.atLocation(2, 1)
		.withChanceToPlace(0.7)
		.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature("desertcrypt_carpet")
		.atLocation(20, 1)
		.withChanceToPlace(0.7)
		.applyTo(map.tileReservation, room);
		



		// Four torches near the top and side edges use chance 0.9. The four below them use 0.92.
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.9)
		.atLocation(10, 0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.9)
		.atLocation(15, 0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.9)
		.atLocation(24, 8)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.9)
		.atLocation(0, 9)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.92)
		.atLocation(0, 14)
		.applyTo(map.tileReservation, room);
		
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.92)
		.atLocation(24, 13)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.92)
		.atLocation(9, 24)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("laboratory_floortorch_tall")
		.withChanceToPlace(0.92)
		.atLocation(14, 24)
		.applyTo(map.tileReservation, room);
		
		
		
		// These come after the tables; the second candle has exactly the same position as the 3x1
		// table at (11, 6).
		PlacementRequest.placeFeature("table_candle")
		.atLocation(7, 10)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("table_candle")
		.atLocation(11, 6)
		.applyTo(map.tileReservation, room);

	}

	private void placeVoidEye(MapGenContext map, MapRoom room) {
		// The eye's anchor at (12, 11) is shared by the effect area, the eye and the carpet, so
		// moving it moves all three together.
		int xVoidEye = 12;
		int yVoidEye = 11;
		
		// The effect area is placed before the eye feature, at the same anchor.
		SanctumMapUtil.placeVoidEyeEffectArea(xVoidEye, yVoidEye, map, room);
		
		
		PlacementRequest.placeFeature("void_eye")
		.atLocation(xVoidEye, yVoidEye)
		.applyTo(map.tileReservation, room);
		
		// The carpet goes one tile west of the eye.
		PlacementRequest.placeFeature("temple_carpet")
		.atLocation(xVoidEye-1, yVoidEye)
		.applyTo(map.tileReservation, room);
	}
}
