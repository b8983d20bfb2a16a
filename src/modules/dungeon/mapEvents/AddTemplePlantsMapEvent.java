/*
 * Scatters temple plant features through every room and hallway of the map being generated. create
 * reads the count range and area ratio from Params into a new instance, and _execute sends each
 * room, then each hallway, through placeRubble. That method caps the count by room area, issues
 * one placement request per plant against the shared tileReservation grid, and then copies the
 * room's features into map.placedFeatures.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

public class AddTemplePlantsMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -3991769338132908379L;

	// Params
	private boolean addParts;
	private int min, max;
	/**
	 * Tiles of room area per plant: a room may hold at most area / areaLimit plants, using integer
	 * truncation.
	 */
	private double areaLimit;
	
	/**
	 * Constructor, must always call super passing a default name
	 */
	public AddTemplePlantsMapEvent() {
		super("add_temple_plants");
	}
	
	/**
	 * Create an instance of the event with provided parameters
	 */
	@Override
	public MapgenEvent create(Params params) {
		AddTemplePlantsMapEvent mapgenEvent = new AddTemplePlantsMapEvent();
		// Only min, max and areaLimit are read here, with defaults 3, 7 and 10.0.
		mapgenEvent.min = params.getInt("minimum", 3);
		mapgenEvent.max = params.getInt("maximum", 7);
		mapgenEvent.areaLimit = params.getDouble("area_limit", 10.0);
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
	}
	
	private void placeRubble(MapGenContext map, MapRoom room) {
		room.mapArea();
		
		int amount = Utils.randInt(min, this.max);
		// Example: an area of 45 with areaLimit 10 gives a cap of 4, so a draw of 6 drops to 4.
		// Rooms under 10 tiles get no plants.
		int max = (int) (room.area() / areaLimit);
		if (amount > max) {
			amount = max;
		}
		
		for (int x = 0; x < amount; x++) {
			// The outer roll chooses fruit-bearing or bare plants, and the inner roll(0.4) chooses
			// tall over short. If roll(p) succeeds with chance p, the four kinds come out at 8%,
			// 12%, 32% and 48%.
			if (Utils.roll(0.2)) {
				if (Utils.roll(0.4)) {
					PlacementRequest.placeFeature("temple_tallplant_fruit").applyTo(map.tileReservation, room);
				} else {
					PlacementRequest.placeFeature("temple_shortplant_fruit").applyTo(map.tileReservation, room);
				}
				
			} else {
				if (Utils.roll(0.4)) {
					PlacementRequest.placeFeature("temple_tallplant_bare").applyTo(map.tileReservation, room);
				} else {
					PlacementRequest.placeFeature("temple_shortplant_bare_02").applyTo(map.tileReservation, room);
				}
			}
		}
		// Scans every feature of the room, not only the new ones, and adds only those not already
		// listed, so the map list gets no duplicates when rooms are revisited.
		for (PlacedItem feature: room.features) {
			if (!map.placedFeatures.contains(feature)) {
				map.placedFeatures.add(feature);
			}
		}
	}
}
