/*
 * Reshapes a room around a central tree. It clears overlapping features, then carves one large and
 * two small random rectangles as open ground and rings them with blocked water tiles, leaving a
 * one-row gap to the west. It then places a tree, whose variant depends on a global flag, and
 * shrubs. placeWaterBorder must run before placeTree because it reserves every room tile and frees
 * only those inside the rectangles, so the tree and shrubs are placed against that freed ground.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;
import dot.render.floors.FloorTextureBank;
import dot.services.data.GlobalDataService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;

public class KeepersCenterTreeDecorator extends RoomDecorator {
	private static final long serialVersionUID = 6045370713998642994L;

	public KeepersCenterTreeDecorator() {
		super("keepers_center_tree");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		map.removeOverlappingFeatures( room, 2, false );

		placeWaterBorder( map, room );
		placeTree( map, room );

        // Place some tall shrubs
		PlacementRequest.placeFeature( "tallshrub_01" )
				.withWestPadding( 1 )
				.withNorthPadding( 1 )
				.placeMany( 2 )
				.atLocation( PlacementLocation.Center )
				.applyTo(map.tileReservation, room );

        // Place some squat shrubs
		PlacementRequest.placeFeature( "squatshrub_01" )
				.withWestPadding( 1 )
				.withNorthPadding( 1 )
				.placeMany( 2 )
				.atLocation( PlacementLocation.Center )
				.applyTo(map.tileReservation, room );

	}

	private void placeWaterBorder(MapGenContext map, MapRoom room) {

		// Id of the lake floor texture, written onto the water ring tiles.
		final byte water = FloorTextureBank.instance.get( "lake" ).id;

		MapArea square1 = this.getBigSquare( room );
		MapArea square2 = this.getSmallSquare( room );
		{
			int tryCount = 0;
			// Redraws the small rectangle until it overlaps the big one without either containing
			// the other, so both form one joined open area. tryCount is tested after the
			// increment, so it stops after 52 redraws and keeps the last draw even if that draw
			// still fails the test.
			while ( square1.contains( square2 ) || square2.contains( square1 ) || !square2.intersects( square1 ) ) {
				square2 = this.getSmallSquare( room );
				if ( tryCount++ > 50 ) {
					break;
				}
			}
		}

		MapArea square3 = this.getSmallSquare( room );
		{
			int tryCount = 0;
			// Applies the same overlap test to the third rectangle, again against the big one
			// only.
			while ( square1.contains( square3 ) || square3.contains( square1 ) || !square3.intersects( square1 ) ) {
				square3 = this.getSmallSquare( room );
				if ( tryCount++ > 50 ) {
					break;
				}
			}
		}

		// Each ring is one tile wider on every side. Ring tiles that lie inside none of the
		// rectangles become water.
		final MapArea square1Perim = square1.expand( 1 );
		final MapArea square2Perim = square2.expand( 1 );
		final MapArea square3Perim = square3.expand( 1 );

		// Builds a one-tile-high strip on the row just below the big rectangle's top, running from
		// one tile west of the room up to that rectangle. For example, with room x1 = 10 and
		// square1 x1 = 12, the strip starts at x = 9 with width 3, covering x 9 to 11. Strip tiles
		// stay reserved but keep their floor and are not blocked, which leaves a path through the
		// water.
		MapArea doorArea = new MapArea((int) room.x1()-1, square1.y1()+1, square1.x1()-(int) room.x1()+1, 1);
		// Scans from one tile before x1 and y1 up to x2 and y2 inclusive. Every tile is reserved
		// first, and only tiles inside a rectangle are set back to None.
		for ( int x = (int) room.x1()-1; x <= room.x2(); ++x ) {
		for ( int y = (int) room.y1()-1; y <= room.y2(); ++y ) {

			map.tileReservation[ x ][ y ] = ReserveTileType.Reserved;

			if (doorArea.intersects(x, y)) {
				continue;
			}
			if (square1.contains( x, y ) || square2.contains( x, y ) || square3.contains( x, y )) {
				map.tileReservation[ x ][ y ] = ReserveTileType.None;
				continue;
			}
			if ( square1Perim.contains( x, y ) || square2Perim.contains( x, y ) || square3Perim.contains( x, y ) ) {
				map.floorStyle[ x ][ y ] = water;
				map.isBlocked[ x ][ y ] = true;
				continue;
			}

		}
		}

	}

	private void placeTree(MapGenContext map, MapRoom room) {

		GameContextService service = GameContextService.serviceLocator;
		GlobalDataService globalDataService = service.globalDataService;

		// The dead tree is used unless the global flag is set, in which case the red tree replaces
		// it.
		final boolean rootsHealed = globalDataService.getBoolean( "is_roots_healed" );

		String featureKey = "magictree_dead";
		if ( rootsHealed ) {
			featureKey = "magictree_red";
		}

		// First, try to place the tree with padding on all sides
		boolean success;
		success = PlacementRequest.placeFeature( featureKey )
				.withPadding( 1 )
				.atLocation( PlacementLocation.Center )
				.applyTo(map.tileReservation, room );
		if ( success ) {
			return;
		}

		// Then try with padding only to the south and west
		success = PlacementRequest.placeFeature( featureKey )
				.withSouthPadding( 1 )
				.withWestPadding( 1 )
				.atLocation( PlacementLocation.Center )
				.applyTo(map.tileReservation, room );
		if ( success ) {
			return;
		}

		// Finally, just place the feature in the center
		PlacementRequest.placeFeature( featureKey )
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);

	}

	/**
	 * Each side is the room's side minus 4, offset by randInt(0, 4) on each axis. For example, a
	 * 12-by-12 room gives an 8-by-8 rectangle.
	 */
	private MapArea getBigSquare(MapRoom room) {
		int width, height, x, y;

		width = room.size.width - 4;
		height = room.size.height - 4;

		x = Utils.randInt(0, 4);
		y = Utils.randInt(0, 4);

		return new MapArea(room.position.x+x, room.position.y+y, width, height);
	}

	private MapArea getSmallSquare(MapRoom room) {
		int width, height, x, y;

		// 2 to 4 units on a side, or less if the room is small
		int minSize = 2;
		// Each side is capped at 4 and at the room's side minus 6. In a 12-tall room the height is
		// randInt(2, 4); in an 8-tall room the cap is 2.
		int maxSize = Math.min(4, room.size.height - 6);
		int maxSize2 = Math.min(4, room.size.width - 6);
		int minSize2 = 2;

		width = Utils.randInt(minSize2, maxSize2);
		height = Utils.randInt(minSize, maxSize);

		// The offset keeps the rectangle inside the room, stopping at least one tile short of the
		// far edge.
		x = Utils.randInt(0, room.size.width-1-width);
		y = Utils.randInt(0, room.size.height-1-height);

		return new MapArea(room.position.x+x, room.position.y+y, width, height);
	}
}
