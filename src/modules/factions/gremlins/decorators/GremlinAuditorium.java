/*
 * Builds a round hall inside a square room from a central feature, rings of stools at growing
 * radii, and wall tiles that fill the corners outside a circle one tile wider than the room's half
 * width. The wall pass leaves a column or row open wherever PossibleEntranceScanner reports a
 * possible entrance on the matching side, so door approaches stay free. Subclasses change the ring
 * layout through the five-argument constructor and may override decorateCenter.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class GremlinAuditorium extends RoomDecorator {
	private static final long serialVersionUID = -3951015106108657241L;
	/**
	 * The defaults give a 15 by 15 room with one ring of 8 stools at radius 4.
	 * numberOfStoolsPerCircle needs one entry for every ring.
	 */
	int size = 15;
	int numberOfCirclesOfStools = 1;
	int distance = 4;
	int[] numberOfStoolsPerCircle = { 8 };
	
	public GremlinAuditorium() {
		super("gremlin_auditorium");
	}
	
	public GremlinAuditorium(String secondPartOfName, int size, int numberOfCirclesOfStools, int distance, int[] numberOfStoolsPerCircle) {
		super("gremlin_auditorium_" + secondPartOfName);
		this.size = size;
		this.numberOfCirclesOfStools = numberOfCirclesOfStools;
		this.distance = distance;
		this.numberOfStoolsPerCircle = numberOfStoolsPerCircle;
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(size, size);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator	= new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());

		decorateCenter(map, room);
		
		// center the system at 0,0
		int center = room.size.width / 2;
		
		// stools
		for(int x=0;x<numberOfCirclesOfStools;x++) {
			// Ring x has radius distance*(x+1) and an angle step of 360 divided by its stool
			// count, so 8 stools land 45 degrees apart.
			Circle stoolPlacementCircle = new Circle(distance * (x+1), 360.0 / numberOfStoolsPerCircle[x]);
			for (MapPosition pos : stoolPlacementCircle.circle) {
				GremlinUtilities.chanceToPlaceStoolAtInexactLocation(map, room, center + pos.x,	center + pos.y,	1, 1, 85);
			}
		}

		// A 1 degree step gives a dense outline. At the default size center is 7, so the radius is
		// 8.
		Circle wallCircle = new Circle(center+1, 1);
		PossibleEntranceScanner possibleEntranceScanner = new PossibleEntranceScanner(map, room);
		
		CheckForPossibleEntrance checkLowerNumbers = (x) -> possibleEntranceScanner.isPossibleNorthEntrance(x);
		CheckForPossibleEntrance checkHigherNumbers = (x) -> possibleEntranceScanner.isPossibleEastEntrance(x);
		CheckForPossibleEntrance checkHigherLetters = (x) -> possibleEntranceScanner.isPossibleSouthEntrance(x);
		CheckForPossibleEntrance checkLowerLetters = (x) -> possibleEntranceScanner.isPossibleWestEntrance(x);
		
		// Each quarter is filled outward toward the room edge that its y offsets point to. Its
		// columns and rows are tested against the two entrance sides that quarter touches.
		placeWallsForQuarterCircle(map, room, wallCircle.lowerRight, VerticalHalf.Upper, checkLowerNumbers, checkHigherNumbers);
		placeWallsForQuarterCircle(map, room, wallCircle.upperRight, VerticalHalf.Lower, checkHigherLetters, checkHigherNumbers);
		placeWallsForQuarterCircle(map, room, wallCircle.upperLeft, VerticalHalf.Lower, checkHigherLetters, checkLowerLetters);
		placeWallsForQuarterCircle(map, room, wallCircle.lowerLeft, VerticalHalf.Upper, checkLowerNumbers, checkLowerLetters);
	}

	public void decorateCenter(MapGenContext map, MapRoom room) {
		int center = size / 2;
		PlacementRequest.placeFeature("gremlin_statue").atLocation(center, center).applyTo(map.tileReservation, room);
	}
	
	private enum VerticalHalf  {
		Upper,
		Lower
	};
	
	// tells whether a map row or column could hold an entrance on one side of the room
	interface CheckForPossibleEntrance {
		boolean check(int location);
	};

	private void placeWallsForQuarterCircle(MapGenContext map, MapRoom room, ArrayList<MapPosition> quarter,
			VerticalHalf vertical, CheckForPossibleEntrance isPossibleHorizontal, CheckForPossibleEntrance isPossibleVertical) {
		int center = size / 2;
		int zeroY = room.mapArea().y1();
		// Offsets become map coordinates. With size 15, a room starting at (10,20) and offset
		// (5,-5), the column is 22 and walls run from row 22 up to row 20.
		for (MapPosition pos : quarter) {
			int x = center + pos.x + room.mapArea().x1();
			int y = center + pos.y + zeroY;
			
			if (isPossibleHorizontal.check(x)) continue;
			
			if (vertical == VerticalHalf.Upper) {
				for (int loopY = y; loopY >= zeroY; loopY--) {
					if(isPossibleVertical.check(loopY)) continue;
					map.setWall(x, loopY, 1, 1);
				}
			} else {
				for (int loopY = y; loopY < room.mapArea().y2(); loopY++) {
					if(isPossibleVertical.check(loopY)) continue;
					map.setWall(x, loopY, 1, 1);
				}
			}
		}
	}
	
};
