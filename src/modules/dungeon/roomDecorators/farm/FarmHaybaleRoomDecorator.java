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
 * Outdoor hay yard: three to five haybales around the centre with loose hay scattered between them.
 */
public class FarmHaybaleRoomDecorator extends RoomDecorator {
	private static final long serialVersionUID = 324868146599950800L;

	public FarmHaybaleRoomDecorator() {
		super("farm_haybale");
	}

	@Override
	public MapSize getPreferredSize() {
		return new MapSize(Utils.randInt(6, 8), Utils.randInt(5, 7));
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// The bales go first, one tile apart, so the loose hay only fills what is left.
		PlacementRequest.placeFeature("farm_haybale")
				.withEastPadding(1)
				.withSouthPadding(1)
				.placeMany(Utils.randInt(3, 5))
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);

		PlacementRequest.placeFeature(() -> new PlaceableFeature(FeatureBank.instance.get("farm_haypatch_0" + Utils.randInt(5, 6))))
				.placeMany(Utils.randInt(2, 4))
				.applyTo(map.tileReservation, room);
	}
}
