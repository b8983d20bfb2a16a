/*
 * Loads the map zone for the dungeon floor being entered and hands it on through the shared
 * DungeonSetupContext, where the next loading step picks it up. The zone id is the location's
 * starter floor by default, or the entry for the requested floor when that floor number is in
 * range. When the debug setting is on, every floor of the location is loaded first, and the
 * requested one is then loaded again by id.
 */
package dot.gamestate.transition.enterdungeon.loading;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.overworld.OverworldLocation;
import dot.deployment.localization.JavaScanner;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gamestate.transition.enterdungeon.DungeonSetupContext;
import dot.loading.Loadable;
import dot.loading.loaders.LoadingContext;
import dot.saving.DotGameLoader;

public class LoadMapFromFile implements Loadable {
	
	private final DungeonSetupContext dungeonSetupContext;
	private final DungeonEntryDetails dungeonEntryDetails;
	
	public LoadMapFromFile(DungeonSetupContext dungeonSetupContext, DungeonEntryDetails dungeonEntryDetails) {
		this.dungeonSetupContext = dungeonSetupContext;
		this.dungeonEntryDetails = dungeonEntryDetails;
	}
	
	@Override
	public String getDescription() {
		return JavaScanner.M("Loading Map");
	}

	@Override
	public void start(LoadingContext context) {
		final GameContextService service = context.service;
		final OverworldLocation location = dungeonEntryDetails.enterLocation;
		
		final DotGameLoader loader = new DotGameLoader(service);
		
		// load all floors if debug setting is enabled
		if(GameSettings.loadAllFloorsIntoMemory) {
			for(Integer floorZoneId : location.floorZoneIds) {
				loader.loadZone(floorZoneId);
			}
		}
		
		int zoneId = location.starterFloorZoneId;
		int floor = dungeonEntryDetails.floor;
		
		// Floors are 1-based, so floor 2 with three floor ids picks index 1. Floor 0, a negative
		// floor or one past the list keeps the starter floor zone.
		if(floor > 0 && floor <= location.floorZoneIds.size()) {
			zoneId = location.floorZoneIds.get(floor - 1);
		}
		
		MapZone zone = loader.loadZone(zoneId);
		
		// PrepareZoneWrapper reads this field to place the player, so it has to be set before that
		// step's get() runs.
		dungeonSetupContext.zone = zone;
	}
}
