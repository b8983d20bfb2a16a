/*
 * Scatters small or medium bones through every room and hallway of a generated map. After placing
 * bones in a room, it copies that room's features into the context's placedFeatures list. create
 * builds a fresh configured instance, reading addParts from params with false as the default.
 */
package modules.factions.blackwoodmarauders.mapevents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

public class AddBoneRubbleMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 1488759198569022173L;

	private boolean addParts;
	
	public AddBoneRubbleMapEvent() {
		super("add_bone_rubble");
	}

	@Override
	public MapgenEvent create(Params params) {
		AddBoneRubbleMapEvent mapgenEvent = new AddBoneRubbleMapEvent();
		mapgenEvent.addParts = params.getBoolean("addParts", false);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		MapGenContext map = context;
		for (MapRoom room : context.rooms) {
			placeRubble(map, room);
		}
		for (MapRoom room : context.hallways) {
			placeRubble(map, room);
		}
	}

	/**
	 * The first roll, at 0.4, can skip a room entirely. The second roll, also at 0.4, lowers the
	 * divider from 15 to 10, which allows more bones per tile of area.
	 */
	private void placeRubble(MapGenContext map, MapRoom room) {
		room.mapArea();

		if (Utils.roll(0.4)) {
			return;
		}
		
		double divider = 15;
		if (Utils.roll(0.4)) {
			divider = 10;
		}
		
		int amount = Utils.randInt(0, 2);
		// Example: a room with area 25 and divider 15 gives max 1, so a drawn amount of 2 is
		// clamped to 1. Any room with area under the divider gets no bones.
		int max = (int) (room.area() / divider);
		if (amount > max) {
			amount = max;
		}

		for (int x = 0; x < amount; ++x) {
			String type = Utils.randBoolean() ? "bones_small" : "bones_medium";
			PlacementRequest.placeFeature(type).atLocation(PlacementLocation.Center).applyTo(map.tileReservation, room);
		}

		// copy over the room's placed features to the map context, so they are visible there.
		for (PlacedItem feature : room.features) {
			// The contains check stops a feature from being added twice when rooms share items or
			// the event runs again.
			if (!map.placedFeatures.contains(feature))
				map.placedFeatures.add(feature);
		}
	}
}
