/*
 * Groups alternative placement requests and places features from them into a room, against a
 * shared byte tile-reservation grid. Ordered mode tries each request in turn. Any other mode,
 * including the null mode left by the plain constructor and placeFeature, hands the whole list to
 * FeaturePlacement at once, honouring allowDuplicates.
 */
package dot.mapgen3;

import dalrovel.map.MapArea;

import java.util.ArrayList;

public class PlacementBatch {

	public ArrayList<PlacementRequest>childRequests;
	
	
	private PlacementBatchSelectionMode selectionMode;
	public boolean allowDuplicates;
	
	public PlacementBatch() {
		allowDuplicates = false;
		childRequests = new ArrayList<PlacementRequest>();
	}
	
	public PlacementBatch withDuplicatesAllowed() {
		allowDuplicates = true;
		return this;
	}

	public PlacementBatch addOption(PlacementRequest placementRequest) {
		childRequests.add(placementRequest);
		return this;
	}
	
	// Attempts to place one item from the batch, count times
	public void applyTo(byte[][] tileReservation, MapRoom room, int count) {
		
		// Each pass after the first calls nextPlaceable on every child before trying again. The
		// success of each pass is ignored, so count is the number of attempts, not of placed
		// features.
		for (int x = 0; x < count; x++) {
			if (x > 0) {
				for (PlacementRequest childRequest : childRequests) {
					childRequest.nextPlaceable();
				}
			}
			this.applyTo(tileReservation, room);
		}
		
		
	}
	// Restricts placement to the given area, then adds the placed features to the room
	public void applyTo(byte[][] tileReservation, MapRoom room, MapArea restrictArea, int count) {
		
		// Places into a temporary room shaped like restrictArea, then copies only its features
		// into the real room.
		MapRoom fakeRoom = new MapRoom();
		fakeRoom.position = restrictArea.position.toVector();
		fakeRoom.size = restrictArea.size;
		
		this.applyTo(tileReservation, fakeRoom, count);
		
		room.features.addAll(fakeRoom.features);
	}
	// Attempts to place one item in the batch
	public boolean applyTo(byte[][] tileReservation, MapRoom room) {
		
		// Stops at the first request that places successfully. Returns false only when every
		// request has failed.
		if (selectionMode == PlacementBatchSelectionMode.Ordered) {
			for (PlacementRequest childRequest : childRequests) {
				boolean success = FeaturePlacement.tryPlace(tileReservation, false, room, childRequest, 1);
				if (success) return true;
			}
			return false;
		} else {
			return FeaturePlacement.tryPlace(tileReservation, false, room, childRequests, 1, allowDuplicates);
		}
		
	}

	public static PlacementBatch placeFeature() {
		return new PlacementBatch();
	}

	public static PlacementBatch placeFirstFeatureThatFits() {
		PlacementBatch batch = new PlacementBatch();
		batch.selectionMode = PlacementBatchSelectionMode.Ordered;
		return batch;
	}

	public static PlacementBatch placeRandomFeature() {
		PlacementBatch batch = new PlacementBatch();
		batch.selectionMode = PlacementBatchSelectionMode.Random;
		return batch;
	}
}
