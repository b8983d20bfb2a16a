/*
 * Decorates a small gremlin kitchen whose sides are each drawn by Utils.randInt(8, 12). After
 * keeping the door approach clear and insetting the walls, it tries to place a spit with one tile
 * of padding. If the spit is placed, up to four stools are set around it by coin flip and meat
 * piles follow; if it is not, only the meat piles are placed.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class GremlinKitchen extends RoomDecorator {
	private static final long serialVersionUID = -8984076800380978225L;

	@Override
	public MapSize getPreferredSize() {
		int width;
		int height;
		width = Utils.randInt(8, 12);
		height = Utils.randInt(8, 12);
		return new MapSize(width, height);
	}

	public GremlinKitchen() {
		super("gremlin_kitchen");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {

		// set a door buffer (keeps the room entrance empty)
		RoomWalkwayCalculator roomWalkwayCalculator;
		roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 2);

		MapGenUtil.insetWalls(map, room);

		// place the grill / main fire

		PlacementRequest grillRequest;
		grillRequest = PlacementRequest.placeFeature("gremlin_spit").withPadding(1);
		grillRequest.applyTo(map.tileReservation, room);
		PlacedItem placedGrill = grillRequest.result.getFirst();

		// if there was no grill, place a bunch of meat piles
		if (placedGrill == null) {
			PlacementRequest.placeLootableFeature("gremlin_meatpile", "gremlin_meatpile").placeMany(2, 5).withSouthPadding(1).applyTo(
					map.tileReservation, room);
			return;
		}

		// place a few stools
		MapPosition position = placedGrill.position.shift(-1, -1).shift(-(int) room.position.x, -(int) room.position.y);
		// Each of the four stools is an independent coin flip, so zero to four appear, each at an
		// offset from that corner; in the example above, this one lands at (6,11).
		if (Utils.randBoolean()) {
			String stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(position.x + 2, position.y + 2).applyTo(map.tileReservation, room);
		}

		if (Utils.randBoolean()) {
			String stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(position.x + 0, position.y + 1).applyTo(map.tileReservation, room);
		}

		if (Utils.randBoolean()) {
			String stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(position.x + Utils.randInt(1, 2), position.y + 2).applyTo(map.tileReservation,
					room);
		}

		if (Utils.randBoolean()) {
			String stool = Utils.randomItem("gremlin_stool_01", "gremlin_stool_02");
			PlacementRequest.placeFeature(stool).atLocation(position.x + Utils.randInt(1, 2), position.y + 0).applyTo(map.tileReservation,
					room);
		}

		// place some meat piles
		PlacementRequest.placeLootableFeature("gremlin_meatpile", "gremlin_meatpile").placeMany(2, 5).withSouthPadding(1).applyTo(
				map.tileReservation, room);

	}

}
