/*
 * Static helpers for scattering gremlin furniture: stools around a rectangular feature at a given
 * position, and crates that mix broken and lootable ones.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

public class GremlinDecoratorUtil {

	public static void PlaceSurroundingBenches(MapGenContext map, MapRoom room, MapPosition position, int width,
			int height) {
		PlaceSurroundingBenches(map, room, position, width, height, 0);
	}

	/**
	 * Each of the four sides gets a stool with chance 0.6. Side offsets run from padding-1 to the
	 * size minus padding. With padding 0 and height 2 they span -1 to 2, reaching the corner
	 * tiles; padding 1 keeps them to 0 to 1. A null position places nothing.
	 */
	public static void PlaceSurroundingBenches(MapGenContext map, MapRoom room, MapPosition position, int width,
			int height, int padding) {
		if(position == null) return;
		
		int lowerY = padding - 1;
		int higherY = height + 1 - padding - 1;
		int lowerX = padding - 1;
		int higherX = width + 1 - padding - 1;
		double odds = 0.6;

		if (Utils.roll(odds)) {
			String stoolName = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			// For position (10,5), width 3, height 2 and padding 0, this stool sits at x 13 with a
			// y drawn between 4 and 7.
			PlacementRequest.placeFeature(stoolName).atLocation(position.x + width, position.y + Utils.randInt(lowerY, higherY)).applyTo(map.tileReservation, room);
		}
		if (Utils.roll(odds)) {
			String stoolName = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stoolName).atLocation(position.x - 1, position.y + Utils.randInt(lowerY, higherY)).applyTo(map.tileReservation, room);
		}
		if (Utils.roll(odds)) {
			String stoolName = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stoolName).atLocation(position.x + Utils.randInt(lowerX, higherX),	position.y + height).applyTo(map.tileReservation, room);
		}
		if (Utils.roll(odds)) {
			String stoolName = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stoolName).atLocation(position.x + Utils.randInt(lowerX, higherX), position.y - 1).applyTo(map.tileReservation, room);
		}
	}


	public static void placeCrates(MapGenContext map, MapRoom room, int toPlace) {
        int eastRowPadding = 1;
        int westRowPadding = 0;
        int southRowPadding = 1;
        int northRowPadding = 0;
		// A coin flip decides whether east and south or west and north get the padding. Every
		// crate in the call uses the same choice.
		if(Utils.randBoolean()) {
			eastRowPadding = 0;
	        westRowPadding = 1;
	        southRowPadding = 0;
	        northRowPadding = 1;
		}

		// Each broken crate lowers the chance of the next broken one by 0.1 and each lootable
		// crate raises it by 0.1, so after two broken crates the chance is 0.25.
		double odds = 0.45;
        for(int x=0;x<toPlace;x++) {
        	PlacementRequest crate;
        	if(Utils.roll(odds)) {
            	odds -= 0.1;
            	crate = PlacementRequest.placeFeature("crate_broken");
        	} else {
            	odds += 0.1;
            	crate = PlacementRequest.placeLootableFeature("crate", "crate");
        	}
        	crate.withNorthPadding(northRowPadding).withEastPadding(eastRowPadding).withSouthPadding(southRowPadding).withWestPadding(westRowPadding).applyTo(map.tileReservation, room);
        }
		
	}

}
