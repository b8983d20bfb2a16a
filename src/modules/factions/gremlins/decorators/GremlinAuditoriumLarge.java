/*
 * Enlarges the auditorium to 23 by 23 with two stool rings at radii 4 and 8, holding 8 and 20
 * stools. The centre holds either a statue or a table between two torches.
 */
package modules.factions.gremlins.decorators;

import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Utils;

public class GremlinAuditoriumLarge extends GremlinAuditorium {
	private static final long serialVersionUID = -907871066355234079L;

	public GremlinAuditoriumLarge() {
		super("large", 23, 2, 4, new int[] { 8, 20 });
	}

	@Override
	public void decorateCenter(MapGenContext map, MapRoom room) {
		String featureKey;
		// A roll of 1 to 3 picks the statue. Otherwise the table is chosen and the right torch
		// moves one tile further from the centre.
		int diceTossForStartingTorch = Utils.randInt(1, 6);
		int rightTorchXOffset;
		if(diceTossForStartingTorch <= 3) {
			featureKey = "gremlin_statue";
			rightTorchXOffset = 1;
		} else {
			featureKey = "gremlin_table";
			rightTorchXOffset = 2;
		}
		int center = size / 2;
		
		PlacementRequest.placeFeature(featureKey).atLocation(center, center).applyTo(map.tileReservation, room);
		GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", center-2, center, 2, 1);
		GremlinUtilities.placeFeatureAtInexactLocation(map, room, "gremlin_torch", center+rightTorchXOffset, center, 2, 1);
	}
	
};
