/*
 * Furnishes a room as a bedroom. It first works out a walkway over the room's area, then tries to
 * place a closet, one to four beds, possibly a chest and possibly a small bookshelf. Every
 * placement goes through the same map.tileReservation, so the call order in _apply decides which
 * feature gets first claim on the room. The chest and the bookshelf each depend on a width-based
 * Utils.roll and may be skipped entirely.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.FeaturePlacement;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.Beds2_PlaceableFeaturePattern;
import dot.mapgen3.patterns.PlaceableFeature;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class Bedroom_Room extends RoomDecorator {
	private static final long serialVersionUID = 8508989955777949133L;

	public Bedroom_Room() {
		super("Bedroom");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		placeCloset(map, room);
		placeBed(map, room);
		placeChest(map, room);
		placeBookshelf(map, room);
	}

	private void placeBed(MapGenContext map, MapRoom mapRoom) {
		// The bed count is width / 4, rounded and clamped to 1..4. Width 6 gives round(1.5) = 2,
		// width 10 gives round(2.5) = 3, width 14 gives 4, and any width up to 5 gives 1.
		int beds = (int) Math.min(4, Math.max(1, Math.round(mapRoom.size.width / 4.0)));
		// A successful two-bed pattern takes 2 off the count. A failed one leaves the count
		// unchanged, so the next block tries the same pattern again. A width-14 room (4 beds) only
		// gets all four beds if both patterns succeed.
		if (beds >= 2) {
			Beds2_PlaceableFeaturePattern bedsPattern = new Beds2_PlaceableFeaturePattern();

			ArrayList<PlacementRequest> placements = PlacementRequest.center(bedsPattern);

			boolean success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			if (success) {
				beds -= 2;
			}
		}

		if (beds >= 2) {
			Beds2_PlaceableFeaturePattern bedsPattern = new Beds2_PlaceableFeaturePattern();

			ArrayList<PlacementRequest> placements = PlacementRequest.center(bedsPattern);

			boolean success = FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
			if (success) {
				beds -= 2;
			}
		}

		// Any remainder becomes exactly one single bed: 1 left from an odd count, or 2 to 4 left
		// after failed patterns. A width-10 room (3 beds) ends with one two-bed pattern plus one
		// single bed.
		if (beds > 0) {
			beds = 1;
			ArrayList<PlacementRequest> placements = PlacementRequest.center(new PlaceableFeature(Feature.get("bed_1_north")));

			FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, beds);
		}
	}

	private void placeCloset(MapGenContext map, MapRoom mapRoom) {
		// All three closet orientations share the bedroom_closet loot table, so the loot does not
		// depend on which wall the closet ends up on.
		ArrayList<PlacementRequest> placements = PlacementRequest.northEastWest(
			new PlaceableFeature(Feature.get("cupboard_1_north"),
				LootTableBank.instance.get("bedroom_closet")),
			new PlaceableFeature(Feature.get("cupboard_1_west"),
				LootTableBank.instance.get("bedroom_closet")),
			new PlaceableFeature(Feature.get("cupboard_1_east"),
				LootTableBank.instance.get("bedroom_closet")),
			2);

		// The outcome is not checked, so a room with no free wall spot simply gets no closet.
		FeaturePlacement.tryPlace(map.tileReservation, false, mapRoom, placements, 1, false);
	}

	private void placeBookshelf(MapGenContext map, MapRoom mapRoom) {
		// Wider rooms get a different bookshelf roll
		int rollSize = 5;
		// Rooms 8 or more tiles wide pass 1 to Utils.roll instead of 5.
		if (mapRoom.size.width > 7)
			rollSize = 1;

		if (!Utils.roll(rollSize))
			return;

		ArrayList<PlacementRequest> placements = PlacementRequest.north(
			new PlaceableFeature(Feature.get("bookshelf_small_2"),
				LootTableBank.instance.get("bookshelf_small")));

		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
	}

	private void placeChest(MapGenContext map, MapRoom mapRoom) {
		// Wider rooms get a different chest roll
		int rollSize = 4;
		// Rooms 9 or more tiles wide pass 3 to Utils.roll instead of 4.
		if (mapRoom.size.width > 8)
			rollSize = 3;

		if (!Utils.roll(rollSize))
			return;

		ArrayList<PlacementRequest> placements = PlacementRequest.center(
			new PlaceableFeature(Feature.get("chest_1_north"),
				LootTableBank.instance.get("chest_t1")));

		FeaturePlacement.tryPlace(map.tileReservation, mapRoom, placements, 1);
	}
}
