/*
 * Places the entities of the zone being prepared onto the active map, then fixes them up. The map
 * region grid is first reset to the active map's width and height. Every entity in context.zone is
 * then prepared and placed, and a single pass follows. In that pass, entities flagged neverSave
 * are logged and queued for removal, and door entities get their blocking state and image
 * refreshed against the active map.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.ZoneLoadHelperService;
import dot.mapregion.MapRegionService;
import dot.services.door.DoorService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

public class PlaceZoneEntities implements PrepareZoneStep {
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		MapZone nextZone = context.zone;
		TileMap map = serviceLocator.activeMap;
		EntityPlacerService entityPlacerService = serviceLocator.entityPlacerService;
		ZoneLoadHelperService zoneLoadHelperService = serviceLocator.zoneLoadHelperService;
		DoorService doorService = serviceLocator.doorService;

		MapRegionService mapRegionService = serviceLocator.mapRegionService;
		mapRegionService.reset(map.width, map.height);

		zoneLoadHelperService.prepareUnloadedEntities(nextZone.entities);
		entityPlacerService.placeEntities(nextZone.entities);

		// Only one branch applies per entity, so a neverSave door is removed and never gets its
		// door refresh.
		for (Entity e : nextZone.entities)if (e.neverSave) {
			Logger.hiddenWarning("Neversave object attempted to load");
			entityPlacerService.queueRemoveEntity(e);
		} else if (e.doorComponent != null) {
			doorService.refreshDoorBlockingState(e, serviceLocator.activeMap);
			doorService.setDoorImage(e);
		}
		// Removals queued in the loop take effect only here, after every entity has been visited.
		entityPlacerService.removeQueued();
	}
}
