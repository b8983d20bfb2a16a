/*
 * Decorates a dungeon room as a boss arena. It computes straight walkways, reserves the room's
 * critical entry tiles, walls off everything outside a radius-8 circle around the room center and
 * then drills the entries back open. It then places a fixed set of features and floor tiles at
 * hard-coded coordinates and spawns one boss monster near the middle. The entry tiles must be
 * reserved before the walls go up and drilled after, so the circular wall does not seal the room's
 * entrances. The private door-grouping helpers merge runs of adjacent entry tiles into one door
 * with a wall tile on either side.
 */
package modules.dungeon.roomDecorators.sanctum;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tileset.mapselector.GeometricCircleSelector;
import dot.mapgen3.tools.EntrywayWallBorer;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapPositionDirection;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class SanctumArena extends RoomDecorator {
	private static final long serialVersionUID = 20260604L;
	public SanctumArena() {
		super("sanctum_arena");
		avoidDoors = true;
	}
	@Override
	public MapSize getPreferredSize() {
		// Width and height 17 give a center at offset 8, so the radius-8 circle in addWalls spans
		// nearly the full room.
		return new MapSize(17, 17);
	}
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// calculate walkways
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());
		
		// handle critical entrypoints
		EntrywayWallBorer entrywayWallBorer = new EntrywayWallBorer();
		ArrayList<MapPositionDirection> entryTiles = entrywayWallBorer.getCriticalEntryTiles(map, room.mapArea());
		entrywayWallBorer.reserveCriticalEntryTiles(map, entryTiles);
		
		// add walls and drill out the entry points
		addWalls(map, room);
		// Runs after addWalls so the bored entries overwrite wall tiles that the circle placed on
		// them.
		entrywayWallBorer.drillEntry(map, entryTiles, room.mapArea());
		
		// add features and floors
		addFeatures(map, room);
		addFloors(map, room);
		
		// Runs last, so the spawn-tile search sees the walls, features and floors already placed.
		spawnAbomination(map, room);
	}
	private void addFloors(MapGenContext map, MapRoom room) {
		// Each row is an x, a y and a third value, all passed unchanged to addRoomFloors.
		int[][] floors = new int[][] {
			new int[]{ 4, 7, 46 },
			new int[]{ 4, 8, 46 },
			new int[]{ 4, 9, 46 },
			new int[]{ 5, 6, 46 },
			new int[]{ 5, 7, 46 },
			new int[]{ 5, 8, 46 },
			new int[]{ 5, 9, 46 },
			new int[]{ 5, 10, 46 },
			new int[]{ 6, 5, 46 },
			new int[]{ 6, 6, 46 },
			new int[]{ 6, 7, 46 },
			new int[]{ 6, 8, 46 },
			new int[]{ 6, 9, 46 },
			new int[]{ 6, 10, 46 },
			new int[]{ 7, 5, 46 },
			new int[]{ 7, 6, 46 },
			new int[]{ 7, 7, 46 },
			new int[]{ 7, 8, 46 },
			new int[]{ 7, 9, 46 },
			new int[]{ 7, 10, 46 },
			new int[]{ 8, 5, 46 },
			new int[]{ 8, 6, 46 },
			new int[]{ 8, 7, 46 },
			new int[]{ 8, 8, 46 },
			new int[]{ 8, 9, 46 },
			new int[]{ 8, 10, 46 },
			new int[]{ 9, 4, 46 },
			new int[]{ 9, 5, 46 },
			new int[]{ 9, 6, 46 },
			new int[]{ 9, 7, 46 },
			new int[]{ 9, 8, 46 },
			new int[]{ 9, 9, 46 },
			new int[]{ 9, 10, 46 },
			new int[]{ 9, 11, 46 },
			new int[]{ 10, 4, 46 },
			new int[]{ 10, 5, 46 },
			new int[]{ 10, 6, 46 },
			new int[]{ 10, 7, 46 },
			new int[]{ 10, 8, 46 },
			new int[]{ 10, 9, 46 },
			new int[]{ 10, 10, 46 },
			new int[]{ 10, 11, 46 },
			new int[]{ 11, 4, 46 },
			new int[]{ 11, 5, 46 },
			new int[]{ 11, 6, 46 },
			new int[]{ 11, 7, 46 },
			new int[]{ 11, 8, 46 },
			new int[]{ 11, 9, 46 }
		};
		map.addRoomFloors(room, floors);
	}
	private void addFeatures(MapGenContext map, MapRoom room) {
		// Every placement here uses fixed coordinates, so the layout is the same for every room
		// this decorator is applied to.
		PlacementRequest.placeFeature("cultist_debris_pile_01").atLocation(5, 7).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_crate_broken").atLocation(10, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_crate_broken").atLocation(11, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("darkwood_crate_broken").atLocation(5, 8).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(5, 12).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(8, 13).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(4, 3).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(9, 2).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_horizontal").atLocation(7, 3).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(13, 4).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(13, 7).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(2, 6).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(2, 9).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("gremlin_spikebarrier_vertical").atLocation(14, 9).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("mountain_rock_02").atLocation(9, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("mountain_rock_02").atLocation(6, 5).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("mountain_rock_02").atLocation(10, 7).applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("mountain_rock_03").atLocation(7, 7).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("mountain_rock_03").atLocation(8, 8).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("mountain_rock_03").atLocation(8, 10).applyTo(map.tileReservation, room);
		PlacementRequest.placeFeature("mountain_rock_03").atLocation(8, 5).applyTo(map.tileReservation, room);
	}
	private void spawnAbomination(MapGenContext map, MapRoom room) {
		MapPosition center = room.getCenterMapPosition();
		// The monster is confined to a 6x6 block at the room's center rather than the whole
		// circle.
		MapArea wanderArea = room.mapArea().getCenterArea(6, 6);
		Monster abominationMonster = MonsterBank.instance.get("abomination");
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		MapPosition position = tileSelectionService.selectSpawnTile(map, wanderArea, abominationMonster.size, 4);
		// Falls back to the exact center when no spawn tile in the wander area fits the monster's
		// size, so a monster is always placed.
		if (position == null) position = center;
		
		PlacedMonster abomination = new PlacedMonster(abominationMonster, room, wanderArea, position, true);
		EntityCreationService entityCreationService = GameContextService.serviceLocator.entityCreationService;
		// Death events are attached before the monster is added to the room's monster list.
		entityCreationService.addBossDefeatDeathEvents(abomination);
		room.monsters.add(abomination);
	}
	private void addWalls(MapGenContext map, MapRoom room) {
		MapPosition center = room.getCenterMapPosition();
		// Selects the circle inside the room area, inverts that selection within the room area,
		// and turns the inverted tiles (the corners outside the circle) into walls.
		new GeometricCircleSelector(8).at(center.x, center.y).select(map, room.mapArea()).reverseOver(map, room.mapArea()).setAsWall(map);
	}
	/**
	 * For each group of adjacent entry tiles, one door goes at the group's most central tile, and
	 * wall tiles are forced on either side of it.
	 */
	private void addDoorsAtPerimeter(MapGenContext map, MapRoom room, ArrayList<MapPositionDirection> entryTiles) {
		// Group adjacent entries to prevent duplicate doors
		java.util.ArrayList<java.util.ArrayList<MapPositionDirection>> groupedEntries = groupAdjacentEntries(entryTiles);
		
		// Process each grouped entry...
		for (java.util.ArrayList<MapPositionDirection> group : groupedEntries) {
			MapPositionDirection centerEntry = getCenterEntry(group);
			map.addDoor(new MapPosition(centerEntry.x, centerEntry.y));
			
			// Add door frame walls on both sides
			addDoorFrameWalls(map, centerEntry, group.size());
		}
	}
	
	/**
	 * Greedy grouping in input order: each entry joins the first existing group it touches, or
	 * starts a new group. Groups are never merged, so with same-direction entries (3,0), (5,0),
	 * (4,0) the result is {(3,0),(4,0)} and {(5,0)}.
	 */
	private java.util.ArrayList<java.util.ArrayList<MapPositionDirection>> groupAdjacentEntries(ArrayList<MapPositionDirection> entryTiles) {
		java.util.ArrayList<java.util.ArrayList<MapPositionDirection>> groups = new java.util.ArrayList<>();
		
		for (MapPositionDirection entry : entryTiles) {
			boolean addedToGroup = false;

			// Check if this entry is adjacent to any existing group
			for (java.util.ArrayList<MapPositionDirection> group : groups) {
				if (isAdjacentToGroup(entry, group)) {
					group.add(entry);
					addedToGroup = true;
					break;
				}
			}

			// If not adjacent to any group, create new group
			if (!addedToGroup) {
				java.util.ArrayList<MapPositionDirection> newGroup = new java.util.ArrayList<>();
				newGroup.add(entry);
				groups.add(newGroup);
			}
		}
		
		return groups;
	}
	
	private boolean isAdjacentToGroup(MapPositionDirection entry, java.util.ArrayList<MapPositionDirection> group) {
		for (MapPositionDirection groupEntry : group) {
			// Check if adjacent (within 1 tile and same direction)
			if (entry.direction != groupEntry.direction) return false;
			int dx = Math.abs(entry.x - groupEntry.x);
			int dy = Math.abs(entry.y - groupEntry.y);
			// Adjacency counts diagonals: both offsets must be at most 1.
			if (dx <= 1 && dy <= 1) return true;
		}
		return false;
	}
	
	private MapPositionDirection getCenterEntry(java.util.ArrayList<MapPositionDirection> group) {
		// A single-entry group needs no averaging.
		if (group.size() == 1) return group.get(0);
		
		// Calculate average position
		int sumX = 0, sumY = 0;
		for (MapPositionDirection entry : group) {
			sumX += entry.x;
			sumY += entry.y;
		}
		
		// Integer division truncates. For (3,5) and (4,5) the average is (3,5), so the left tile
		// is chosen.
		int avgX = sumX / group.size();
		int avgY = sumY / group.size();
		
		// Find entry closest to average position
		MapPositionDirection closest = null;
		int closestDist = Integer.MAX_VALUE;
		
		for (MapPositionDirection entry : group) {
			// Manhattan distance to the truncated average; the strict less-than keeps the earliest
			// entry on ties.
			int dist = Math.abs(entry.x - avgX) + Math.abs(entry.y - avgY);
			if (dist < closestDist) {
				closestDist = dist;
				closest = entry;
			}
		}
		
		return closest;
	}
	
	private void addDoorFrameWalls(MapGenContext map, MapPositionDirection entry, int groupSize) {
		// Add walls on both sides of the door
		Direction dir = entry.direction;
		// Rotating the direction's offset by a quarter turn gives the two tiles beside the door.
		// For example, a direction with offsets (0,1) yields walls at x-1 and x+1.
		int perpX = dir.yOffset; // Perpendicular to direction
		int perpY = -dir.xOffset;
		
		// Add walls on both sides of the door position
		int leftX = entry.x - perpX;
		int leftY = entry.y - perpY;
		int rightX = entry.x + perpX;
		int rightY = entry.y + perpY;
		
		// Place walls on both sides if they're in bounds
		if (map.isInBounds(leftX, leftY)) map.setWallForced(leftX, leftY);
		if (map.isInBounds(rightX, rightY)) map.setWallForced(rightX, rightY);
	}
	
}
