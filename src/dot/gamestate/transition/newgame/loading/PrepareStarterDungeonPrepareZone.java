/*
 * Loads the starter dungeon's starter floor zone from the save service and wraps it in a
 * PrepareZone. The player is placed at the zone's starter room when it has one, and at its up
 * entry otherwise. Music refresh is turned off on the returned step in both cases.
 */
package dot.gamestate.transition.newgame.loading;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.gamestate.preparezone.PrepareZone;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;
import dot.saving.SaveGameService;

/**
 * Loader to prepare the starter dungeon zone on new game. Handles different player entry spots, and then sets up the
 * PrepareZone loading instructions.
 */
public class PrepareStarterDungeonPrepareZone extends LoadableWrapper {

	private final GameContextService service;

	public PrepareStarterDungeonPrepareZone (GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get () {
		SaveGameService saveGameService = service.saveGameService;
		Entity starterLocation = service.overworldData.starterDungeon;
		OverworldLocationComponent starterLocationComponent = starterLocation.overworldLocationComponent;
		OverworldLocation dungeon = starterLocationComponent.overworldLocation;
		// The location is resolved the same way as in PrepareStarterDungeonGenerateMap, with the
		// same exception when it is missing.
		if (dungeon == null) {
			throw new RuntimeException("Failed to find starter dungeon");
		}
		MapZone zone = saveGameService.loadZone(dungeon.starterFloorZoneId);
		PrepareZone prepareZone;
		if (zone.starterRoom != null) {
			prepareZone = new PrepareZone(dungeon, zone, zone.starterRoom, false);
		} else {
			prepareZone = new PrepareZone(dungeon, zone, zone.upEntry, false);
		}
		prepareZone.refreshMusic = false;
		return prepareZone;
	}

}
