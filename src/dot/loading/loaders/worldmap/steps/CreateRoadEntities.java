/*
 * Turns the road tiles of the generated overworld into road entities in the overworld zone, using
 * the road mask and junction codes from the shared context and clearing wilderness danger on those
 * tiles. It reads context.overworld, so the step that creates the overworld zone must run first.
 */
package dot.loading.loaders.worldmap.steps;

import dot.EntityCreationService;
import dot.data.MapZone;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.tilemap.TileMap;

public class CreateRoadEntities extends CreateOverworldStep {

	private static final long serialVersionUID = 6613407033173799342L;

	@Override
	public String getDescription() {
		return JavaScanner.M("creating roads");
	}

	@Override
	public String getKey() {
		return "create_road_entities";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		
		TileMap map = context.map;
		int width = map.width;
		int height = map.height;
		short[][] roadJunctions = context.roadJunctions;
		boolean[][] isRoad = context.isRoad;
		// Get the overworld zone.
		MapZone zone = context.overworld;
		
		EntityCreationService entityCreationService = context.service.entityCreationService;

		// Create road entities with sprite junctions.
		for (int x=0; x<width; x++) {
			for (int y=0; y<height; y++) {
				if (!isRoad[x][y]) continue;
				short junction = roadJunctions[x][y];
				// Only a positive junction code creates an entity and clears danger; a road tile
				// whose code is 0 or negative gets neither.
				if (junction>0) {
					Entity roadEntity = entityCreationService.road(x, y, junction);
					zone.entities.add(roadEntity);
					// Zero out danger level in the wilderness tiles that are roads.
					context.wildernessDanger[x][y] = 0;
				}
			}
		}
		
	}

}
