/*
 * Fills a large room with as many features from a fixed set as will fit at the room center, one
 * request per feature. After reserving the tile in front of the door, it builds twenty requests,
 * shuffles them and applies them in that order, stopping at the first one that applyTo rejects.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roompattern.IRoomPattern;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class Test_Room2 extends RoomDecorator {

	private static final long serialVersionUID = 1980389245457109625L;
	private final ArrayList<IRoomPattern> patterns = new ArrayList<>();

	public Test_Room2() {
		super("TestRoom2");
	}

	@Override
	public MapSize getPreferredSize() {
		// Width is drawn from 20 to 23 and height from 19 to 22, far larger than the other crypt
		// rooms, which leaves space for the long list placed at Center.
		return new MapSize(Utils.randInt(20, 23), Utils.randInt(19, 22));
	}
	
	@Override
	public void _apply(final MapGenContext map, final MapRoom room, final Params params) {
		final RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Done before the loop, so the reservation is already in place when each feature is
		// requested.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		final ArrayList<PlacementRequest> Placements = new ArrayList<>();
		// Every request targets PlacementLocation.Center with 1 tile of padding, so the entries
		// differ only by feature id. Where each one lands depends on how the placement code
		// resolves Center once earlier features are in.
		Placements.add(PlacementRequest.placeFeature("fountain").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("desertcrypt_torchstand").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("temple_tablet").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("walltorch_north").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("walltorch_west").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("gremlin_torch").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("farm_turkeynest_01").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		
		
		Placements.add(PlacementRequest.placeFeature("alchemy_shelf_north").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("brewing_station_north").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("cooking_station_north").atLocation(PlacementLocation.Center)
				.withPadding(1));
		Placements.add(PlacementRequest.placeFeature("enchanting_table").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("tapestry").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("desert_bones_01").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("gremlin_skullpile_large").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("gremlin_skullpile_small").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("gremlin_chest_bones").atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		Placements.add(PlacementRequest.placeFeature("bones_large").atLocation(PlacementLocation.Center).withPadding(1));
		Placements.add(PlacementRequest.placeFeature("bones_small").atLocation(PlacementLocation.Center).withPadding(1));
		Placements.add(PlacementRequest.placeFeature("bones_medium").atLocation(PlacementLocation.Center).withPadding(1));
		
		
		// The suffix comes from randInt(1, 7); for example, a draw of 3 gives
		// gremlin_floorbones_03, because the leading zero is a fixed part of the string.
		Placements.add(PlacementRequest.placeFeature("gremlin_floorbones_0" + Utils.randInt(1, 7)).atLocation(PlacementLocation.Center)
				.withPadding(1));
		
		
		
		boolean success = false;
		
		// place in random order until the first placement fails
		Utils.shuffle(Placements);
		// The loop breaks on the first false from applyTo, so a feature that would still fit is
		// never tried if it comes after a failed one in the shuffled order. For example, a failure
		// at position 5 of the twenty leaves fifteen untried.
		for (final PlacementRequest Placement : Placements) {
			success = Placement.applyTo(map.tileReservation, room);
			if (!success) {
				break;
			}
		}
		
		
	}
}
