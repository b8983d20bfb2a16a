/*
 * Builds a room around a central torch stand, with a study bench on the north edge and up to four
 * lootable bookshelves fitted against the north side. The stand is tried with progressively looser
 * placement first, and then the bench and shelves compete for the space that remains.
 */
package modules.dungeon.roomDecorators.crypt;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapSize;

public class TorchRoom extends RoomDecorator implements IHasRequirements {

	private static final long serialVersionUID = 3139316513687962468L;

	public TorchRoom() {
		super("TorchRoom");
		this.avoidDoors = true;
	}

	@Override
	public MapSize getPreferredSize() {
		// Both sides are drawn independently from 8 to 12.
		return new MapSize(Utils.randInt(8, 12), Utils.randInt(8, 12));
	}

	@Override
	public void _apply(final MapGenContext map, final MapRoom room, final Params params) {
		final RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea());
		
		// The first attempt uses ExactCenter with 1 tile of padding.
		boolean success = PlacementRequest.placeFeature("desert_crypt_torch_of_remembrance_stand")
				.atLocation(PlacementLocation.ExactCenter)
				.withPadding(1)
				.applyTo(map.tileReservation, room);
		
		if (!success) {
			// If that fails, any Center spot with the same padding is tried.
			success = PlacementRequest.placeFeature("desert_crypt_torch_of_remembrance_stand")
					.atLocation(PlacementLocation.Center)
					.withPadding(1)
					.applyTo(map.tileReservation, room);
		}
		
		if (!success) {
			// The last attempt drops the padding. Its result is not checked, so the room can end
			// up without the stand.
			PlacementRequest.placeFeature("desert_crypt_torch_of_remembrance_stand")
					.atLocation(PlacementLocation.Center)
					.applyTo(map.tileReservation, room);
		}
		
		PlacementRequest.placeFeature("study_bench_north")
				.atLocation(PlacementLocation.NorthEdge)
				.withWestPadding(1).withEastPadding(1).withSouthPadding(1)
				.applyTo(map.tileReservation, room);

		addBookShelves(map, room);
	}

	private void addBookShelves(final MapGenContext map, final MapRoom room) {
		// The odds carry across both loops: they fall by 0.2 after each shelf placed and rise by
		// 0.2 after each miss. For example, a hit then a miss leaves 0.6 for the third roll, while
		// three misses in a row raise it to about 1.2 for the fourth.
		double odds = 0.60;
		
		// There are four rolls in all, two per loop, so at most four shelves are requested, each
		// with the desert_crypt_bookshelf loot table.
		for (int x = 0; x < 2; x++) {
			if (Utils.roll(odds)) {
				PlacementRequest.placeLootableFeature("crypt_bookshelf", "desert_crypt_bookshelf")
						.atLocation(PlacementLocation.NorthFitted)
						.withSouthPadding(1)
						.applyTo(map.tileReservation, room);
				
				odds -= 0.2;
			} else {
				odds += 0.2;
			}
		}
		for (int x = 0; x < 2; x++) {
			if (Utils.roll(odds)) {
				PlacementRequest.placeLootableFeature("crypt_bookshelf", "desert_crypt_bookshelf")
						.atLocation(PlacementLocation.NorthFitted)
						.withSouthPadding(1)
						.applyTo(map.tileReservation, room);
				
				odds -= 0.2;
			} else {
				odds += 0.2;
			}
		}

	}

	@Override
	public void checkRequirements() {
		LootTableBank.instance.checkRequirement("desert_crypt_bookshelf");
		
		Feature.checkRequirement("crypt_bookshelf");
		Feature.checkRequirement("desert_crypt_torch_of_remembrance_stand");
		Feature.checkRequirement("study_bench_north");
	}
}
