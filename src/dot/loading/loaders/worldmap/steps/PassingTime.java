/*
 * Plays out time on the new overworld before it is unloaded. The current zone's entities are
 * registered with the entity manager, and those with a map spatial component also go to the map
 * region service. Faction influence and prosperity are then updated for 100 rounds, and the zone
 * is unloaded through UnloadZone with a fresh LoadingContext.
 */
package dot.loading.loaders.worldmap.steps;

import dot.GameContextService;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.factions.FactionInfluenceService;
import dot.loading.loaders.LoadingContext;
import dot.loading.loaders.UnloadZone;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.mapregion.MapRegionService;
import dot.services.prosperity.ProsperityService;

public class PassingTime extends CreateOverworldStep {
	private static final long serialVersionUID = -4807066529902466740L;

	@Override
	public String getDescription() {
		return JavaScanner.M("passing time");
	}

	@Override
	public String getKey() {
		return "pass_time";
	}

	@Override
	public void execute(CreateOverworldContext context) {
		GameContextService service = context.service;
		MapRegionService mapRegionService = service.mapRegionService;
		ProsperityService prosperityService = service.prosperityService;
		FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
		
		EntityManager.instance.clearAll();

		for (Entity entity: service.currentZone.entities) {
			EntityManager.instance.addEntity(entity);
			
			// Check for a spatial component. Only entities with this
			// should be added to the map region service.
			if (entity.mapSpatialComponent != null) {
				mapRegionService.addEntity(entity);
			}
		}
		
		// Influence and prosperity alternate for 100 rounds, with influence first in each round.
		for (int x=0; x<100; x++) {
			factionInfluenceService.updateFactionInfluence();
			prosperityService.updateLocationProsperity();
		}
		
		// The context is filled in before start is called, so UnloadZone receives the game state
		// manager and the zoom settings.
		LoadingContext loadingContext = new LoadingContext(service);
		loadingContext.screenInfo = service.gameStateManager;
		loadingContext.service.zoomSettings = service.zoomSettings;
		
		UnloadZone unloadZone = new UnloadZone();
		unloadZone.start(loadingContext);
	}
	
	

}
