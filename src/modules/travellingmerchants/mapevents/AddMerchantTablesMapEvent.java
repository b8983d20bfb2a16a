/*
 * Map generation step that reserves empty merchant stall spots beside a town's signpost room. It
 * takes the first room whose decorator key is "town_signpost" and returns early when there is none
 * or when the floor key is "hamlet". Otherwise it picks a stall count and asks the placement
 * builder to reserve that many "merchant_stall_empty" spots in the map's tile reservation. Failed
 * reservations don't stop the loop; they are counted and logged once at the end.
 */
package modules.travellingmerchants.mapevents;

import dot.GameContextService;
import dot.Logger;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen4.PlacementRequest2;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

public class AddMerchantTablesMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 1777101398779338518L;
	public AddMerchantTablesMapEvent() {
		super("AddMerchantTable");
	}

	@Override
	public MapgenEvent create(Params params) {
		// Params are ignored, so every created event is a fresh instance with no settings.
		return new AddMerchantTablesMapEvent();
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {
		var townCenter = map.rooms.stream()
			.filter(x -> x.decoratorKey != null)
			.filter(x -> x.decoratorKey.equals("town_signpost"))
			.findFirst().orElse(null);
		if (townCenter == null) { return; }

		if (StringUtils.isEqual(map.dungeonFloorKey, "hamlet")) { return; } // only add to towns and cities.

		// The base bounds are 1 and 2. A 20% roll raises both by one and a city floor raises both
		// again, so a lucky city roll gives bounds of 3 and 4.
		var minimumAllowed = 1;
		var maximumAllowed = 2;

		if (Utils.roll(.2)) {
			minimumAllowed++;
			maximumAllowed++;
		}

		if (StringUtils.isEqual(map.dungeonFloorKey, "city")) {
			minimumAllowed++;
			maximumAllowed++;
		}

		var amount = Utils.randInt(minimumAllowed, maximumAllowed);
		int placed = 0;
		for (int x = 0; x < amount; x++) {
			// Each stall keeps 1 tile of padding and 3 tiles north and south, and is kept inside
			// the signpost room's area shifted by (0, 2).
			var result = PlacementRequest2.placeFeature("merchant_stall_empty")
				.withPadding(1)
				.withNorthPadding(3)
				.withSouthPadding(3)
				.withAreaRestriction(townCenter.mapArea().shift(0, 2))
				.applyTo(map)
				.reserveSpace(map.tileReservation);

			// Only successful reservations are counted, so placed can fall below amount when the
			// area runs out of room.
			if (result.isSuccess) {
				placed++;
			}
		}

		if (placed < amount) {
			Logger.information("Failed to reserve all " + amount + " merchant stall areas. Only " + placed + " were placed.");
		}
	}

}
