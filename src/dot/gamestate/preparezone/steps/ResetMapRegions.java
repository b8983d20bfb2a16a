/*
 * Rebuilds the map region index. The region service is reset to the active map's width and height,
 * then every entity of context.zone that has a map spatial component is added.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

public class ResetMapRegions implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		TileMap map = serviceLocator.activeMap;
		MapRegionService mapRegionService = serviceLocator.mapRegionService;
		mapRegionService.reset(map.width, map.height);

		int counter = 0;
		MapZone nextZone = context.zone;
		for (Entity e : nextZone.entities) {
			counter++;
			// Entities without a spatial component are not added to any region.
			if (e.mapSpatialComponent == null) continue;
			mapRegionService.addEntity(e);
		}
	}
}
