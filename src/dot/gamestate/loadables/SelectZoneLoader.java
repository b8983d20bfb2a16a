/*
 * Decides which zone a resumed game enters and builds the PrepareZone loadable for it. In the
 * overworld the zone comes from the overworld data's zone id and the position from its player
 * position; elsewhere both come from the saved player data's active zone key and position. As a
 * side effect get also sets the wrapper's exit state to a new overworld or dungeon game state, so
 * one call both picks the next game state and the zone preparation.
 */
package dot.gamestate.loadables;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.preparezone.PrepareZone;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.gamestate.state.loadmenu.GameStateWrapper;
import dot.gamestate.state.overworld.OverworldGameState;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;
import dot.loading.loaders.LoadingContext;
import dot.saving.LoadSavedGameContext;
import dot.saving.SaveGameService;
import dot.saving.files.SavedGameFilePlayerData;

import dalrovel.map.MapPosition;

public class SelectZoneLoader extends LoadableWrapper {

	private final GameContextService service;
	private final LoadSavedGameContext loadSavedGameContext;
	private final LoadingContext loadingContext;
	private final GameStateWrapper gameStateWrapper;

	public SelectZoneLoader(LoadSavedGameContext loadSavedGameContext, GameStateWrapper gameStateWrapper, LoadingContext loadingContext) {
		this.loadingContext = loadingContext;
		this.gameStateWrapper = gameStateWrapper;
		this.service = loadingContext.service;
		this.loadSavedGameContext = loadSavedGameContext;
	}

	@Override
	protected Loadable get() {
		SavedGameFilePlayerData savedGame = loadSavedGameContext.savedGameFilePlayerData;
		OverworldData overworldData = service.overworldData;
		SaveGameService saveGameService = service.saveGameService;

		MapZone zone = null;
		MapPosition position = null;

		// The overworld branch ignores the saved file's player position and uses the live
		// overworld data instead.
		if (service.isOverworld) {
			int overworldZoneId = overworldData.overworldZoneId;
			position = overworldData.playerPosition;
			zone = saveGameService.loadZone(overworldZoneId);
			gameStateWrapper.exitState = new OverworldGameState(service, loadingContext);
		}else {
			position = savedGame.playerPosition;
			zone = saveGameService.loadZone(savedGame.activeZoneKey);
			gameStateWrapper.exitState = new DungeonGameState(service, loadingContext);
		}

		// The location is found from whichever zone was loaded; the true flag marks the
		// preparation as from a save, which makes steps such as the faction placement step return
		// early.
		OverworldLocation location = service.overworldData.getOverworldLocation(zone);
		return new PrepareZone(location, zone, position, true);
	}

}
