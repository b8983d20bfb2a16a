/*
 * Decorates a small outdoor room with one or two haybales near its centre, then places loose hay
 * on tiles the bales left free.
 */
package modules.dungeon.roomDecorators.farm;

import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

/**
 * Small outdoor hay spot: one or two haybales and a patch of loose hay.
 */
public class FarmHaybaleSmallRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 6124119353722326935L;

	public FarmHaybaleSmallRoomDecorator() {
		super("farm_haybale_small");
	}

	@Override
	public MapSize getPreferredSize() {
		// Each side is 4 or 5 tiles, so the room covers 16 to 25 tiles.
		return new MapSize(Utils.randInt(4, 5), Utils.randInt(4, 5));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// East padding keeps a free tile beside each bale, so two bales never touch.
		PlacementRequest.placeFeature("farm_haybale")
				.withEastPadding(1)
				.placeMany(Utils.randInt(1, 2))
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);

		// The supplier builds the key as farm_haypatch_05 or farm_haypatch_06.
		PlacementRequest.placeFeature(() -> new PlaceableFeature(FeatureBank.instance.get("farm_haypatch_0" + Utils.randInt(5, 6))))
				.applyTo(map.tileReservation, room);
	}
}
