/*
 * Resolves the starter dungeon's overworld location from the overworld data. It returns a
 * map-generation loader for that location with a new setup context, and throws when the starter
 * entity's component has no location.
 */
package dot.gamestate.transition.newgame.loading;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.gamestate.transition.enterdungeon.DungeonSetupContext;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;
import dot.loading.loaders.worldmap.GenerateMapLoader;

/**
 * Loader that sets up map generation for the starter dungeon.
 */
public class PrepareStarterDungeonGenerateMap extends LoadableWrapper {

	private final GameContextService service;

	public PrepareStarterDungeonGenerateMap (GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get () {
		Entity starterLocation = service.overworldData.starterDungeon;
		OverworldLocationComponent starterLocationComponent = starterLocation.overworldLocationComponent;
		OverworldLocation dungeon = starterLocationComponent.overworldLocation;
		if (dungeon == null) {
			throw new RuntimeException("Failed to find starter dungeon");
		}
		// The DungeonSetupContext is created here per call and not kept by this class.
		return new GenerateMapLoader(new DungeonSetupContext(), dungeon);
	}

}
