/*
 * Places temple rubble in every room and hallway, and can add a second layer of debris parts on
 * top. _execute first runs placeRubble over all rooms and then all hallways. When the addParts
 * parameter is set, it then runs placeRubbleParts over the same two lists. Both methods draw a
 * random count, cap it at one item per three tiles of room area, request centered feature
 * placements against map.tileReservation, and then copy the room's features into
 * map.placedFeatures.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

public class AddTempleRubbleMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 1488759198569022173L;
	/**
	 * Read from the "addParts" parameter, which defaults to false, and gates the debris pass in
	 * _execute.
	 */
	private boolean addParts;
	
	/**
	 * Constructor, must always call super passing a default name
	 */
	public AddTempleRubbleMapEvent() {
		super("add_temple_rubble");
	}
	
	/**
	 * Create an instance of the event with provided parameters
	 */
	@Override
	public MapgenEvent create(Params params) {
		AddTempleRubbleMapEvent mapgenEvent = new AddTempleRubbleMapEvent();
		mapgenEvent.addParts = params.getBoolean("addParts", false);
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		MapGenContext map = context;
		
		for (MapRoom room: context.rooms) {
			placeRubble(map, room);
		}
		for (MapRoom room: context.hallways) {
			placeRubble(map, room);
		}
		
		// The debris pass runs only after all rubble has been placed, so its requests compete with
		// rubble that has already been reserved.
		if (addParts) {
			for (MapRoom room: context.rooms) {
				placeRubbleParts(map, room);
			}
			for (MapRoom room: context.hallways) {
				placeRubbleParts(map, room);
			}
		}
	}

	private void placeRubbleParts(MapGenContext map, MapRoom room) {
		room.mapArea();
		
		// One to five pieces, capped at area / 3. For example, an area of 10 allows at most 3 and
		// an area under 3 allows none.
		int amount = Utils.randInt(1, 5);
		int max = (int) (room.area() / 3.0);
		if (amount > max) {
			amount = max;
		}
		
		for (int x = 0; x < amount; x++) {
			// The suffix is drawn from 1 to 20 with no zero padding, so a name looks like
			// null_debris_7.
			String rubbleType = "null_debris_" + Utils.randInt(1, 20);
			PlacementRequest.placeFeature(rubbleType)
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);
		}
		
		for (PlacedItem feature: room.features) {
			if (!map.placedFeatures.contains(feature)) {
				map.placedFeatures.add(feature);
			}
		}
	}

	private void placeRubble(MapGenContext map, MapRoom room) {
		room.mapArea();
		
		// Two to six pieces, under the same area / 3 cap as placeRubbleParts.
		int amount = Utils.randInt(2, 6);
		int max = (int) (room.area() / 3.0);
		if (amount > max) {
			amount = max;
		}
		
		for (int x = 0; x < amount; x++) {
			// The fixed "0" prefix with a draw from 1 to 8 yields names temple_rubble_01 through
			// temple_rubble_08.
			String rubbleType = "temple_rubble_0" + Utils.randInt(1, 8);
			PlacementRequest.placeFeature(rubbleType)
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);
		}
		
		// Adds only room features that are not already present, so features placed in earlier
		// passes are not listed twice.
		for (PlacedItem feature: room.features) {
			if (!map.placedFeatures.contains(feature)) {
				map.placedFeatures.add(feature);
			}
		}
	}
}
