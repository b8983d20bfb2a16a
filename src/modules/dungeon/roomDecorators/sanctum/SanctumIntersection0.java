/*
 * Builds a fixed 28×16 crossing room. It reserves the room's critical entry tiles, sets four 3×3
 * wall blocks, then drills the entries. It then lays a ring of bonfires with torches and benches
 * on the top and bottom rows, and scatters cinderling monsters on two square rings around the
 * bonfires. All coordinates are hard-coded offsets that fit the 28×16 preferred size. If the
 * monster definition is missing, the room keeps its walls and features but gets no monsters.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.EntrywayWallBorer;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumIntersection0 extends RoomDecorator {

	private static final long serialVersionUID = -5083559219771342190L;

	public SanctumIntersection0() {
		super("sanctum_intersection0");
	}
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(28, 16);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// Entry tiles are found and reserved while the room is still bare, and drilled only after
		// the wall blocks are set; keep this order when adding structure between these steps.
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		
		addWalls(map, room);
		
		
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());

		addFloors(map, room);
		addFeatures(map, room);

		// getSafeWithWarning can hand back null; returning here leaves everything already built in
		// place.
		Monster cinderling = MonsterBank.instance.getSafeWithWarning("tyros_cinderling");
		if(cinderling == null) {
			return;
		}

		// The inner ring covers offsets 12–15 by 6–9, inside the bonfire ring at columns 10–16 and
		// rows 4–10. The outer ring covers 9–18 by 3–12, outside it. The inner square lies within
		// the outer one's interior, so the two perimeters share no tile and no position is picked
		// twice across them.
		MapArea innerArea = new MapArea(room.getMapPosition().shift(12, 6), 4, 4);
		MapArea outerArea = new MapArea(room.getMapPosition().shift(9, 3), 10, 10);
		
		int innerPerimeterLength = innerArea.size.getPerimeterLength();
		int outerPerimeterLength = outerArea.size.getPerimeterLength();
		
		ArrayList<MapPosition> innerPerimeter = new ArrayList<MapPosition>();
		ArrayList<MapPosition> outerPerimeter = new ArrayList<MapPosition>();
		
		
		// countEdge maps an index from 0 to length-1 onto the area's border, so each loop walks
		// its ring once and shifts the offsets into map positions.
		for(int i = 0; i < innerPerimeterLength; i++) {
			MapPosition offset = MapUtil.countEdge(innerArea.size, i);
			MapPosition position = innerArea.position.shift(offset);
			innerPerimeter.add(position);
		}
		for(int i = 0; i < outerPerimeterLength; i++) {
			MapPosition offset = MapUtil.countEdge(outerArea.size, i);
			MapPosition position = outerArea.position.shift(offset);
			outerPerimeter.add(position);
		}
		
		// Integer division rounds down. If the 4×4 ring has 12 border tiles, 6 inner positions are
		// picked; a 36-tile 10×10 ring would yield 12 outer ones.
		ArrayList<MapPosition> innerPositions = Utils.randomItems(innerPerimeter, innerPerimeterLength / 2);
		ArrayList<MapPosition> outerPositions = Utils.randomItems(outerPerimeter, outerPerimeterLength / 3);
		
		ArrayList<MapPosition> positions = new ArrayList<MapPosition>();
		positions.addAll(innerPositions);
		positions.addAll(outerPositions);
		
		// Each picked tile gets a placed monster added to the room and is marked occupied on the
		// map, so later generation sees the tile as taken.
		for(MapPosition position : positions) {
			PlacedMonster monster = new PlacedMonster(cinderling, room, position, true);
			room.monsters.add(monster);
			map.markOccupied(cinderling, position);
		}
	}
	
	/**
	 * No floor changes are made; the room keeps the floor it already has.
	 */
	private void addFloors(MapGenContext map, MapRoom room) {
		//empty floor
	}
	
	private void addWalls(MapGenContext map, MapRoom room) {
		// Each row is {x, y, 15}, with offsets into the room. Together they form four 3×3 blocks
		// at columns 4–6 and 21–23 and rows 3–5 and 10–12, leaving rows 6–9 open between them on
		// each side.
		int[][] walls = new int[][] {
			//west side
			{4, 3, 15},
			{4, 4, 15},
			{4, 5, 15},
			{4, 10, 15},
			{4, 11, 15},
			{4, 12, 15},
			
			{5, 3, 15},
			{5, 4, 15},
			{5, 5, 15},
			{5, 10, 15},
			{5, 11, 15},
			{5, 12, 15},
			
			{6, 3, 15},
			{6, 4, 15},
			{6, 5, 15},
			{6, 10, 15},
			{6, 11, 15},
			{6, 12, 15},
			
			//east side
			{21, 3, 15},
			{21, 4, 15},
			{21, 5, 15},
			{21, 10, 15},
			{21, 11, 15},
			{21, 12, 15},
			
			{22, 3, 15},
			{22, 4, 15},
			{22, 5, 15},
			{22, 10, 15},
			{22, 11, 15},
			{22, 12, 15},
			
			{23, 3, 15},
			{23, 4, 15},
			{23, 5, 15},
			{23, 10, 15},
			{23, 11, 15},
			{23, 12, 15},
		};
		map.addRoomWallsSafe(room, walls);
	}
	
	private void addFeatures(MapGenContext map, MapRoom room) {
		// Twelve bonfires at two-tile steps trace a square ring with corners (10,4), (16,4),
		// (16,10) and (10,10).
		PlacementRequest.placeFeature("bonfire").atLocation(10,10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(10,4).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(10,6).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(10,8).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("bonfire").atLocation(12,10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(14,10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(16,10).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("bonfire").atLocation(16,8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(16,6).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(16,4).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("bonfire").atLocation(14,4).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("bonfire").atLocation(12,4).applyTo(map.tileReservation, room);
		
		// Torches sit near both ends of row 0 and row 15, the top and bottom rows of the 28×16
		// room; the north-facing torch is used on both rows.
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(25,0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(2,0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(25,15).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("cultist_walltorch_north").atLocation(2,15).applyTo(map.tileReservation, room);
		
		// Benches at columns 5, 10, 15 and 20 face north on row 0 and south on row 15.
		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(15,0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(10,0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(5,0).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_north").atLocation(20,0).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("darkwood_bench_south").atLocation(10,15).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_south").atLocation(15,15).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_south").atLocation(20,15).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_bench_south").atLocation(5,15).applyTo(map.tileReservation, room);
	}
}
