/*
 * Chooses which systems-preparation loadable runs next: the dungeon variant outside the overworld,
 * the overworld variant inside it.
 */
package dot.gamestate.loadables;

import dot.GameContextService;
import dot.gamestate.state.dungeon.loading.PrepareDungeonSystems;
import dot.gamestate.state.overworld.loading.PrepareOverworldSystems;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;

public class SelectSystemsLoader extends LoadableWrapper {

	private final GameContextService service;

	public SelectSystemsLoader(GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get() {
		// The flag is read at call time, so the choice follows the service's state when loading
		// reaches this step.
		if(!service.isOverworld)
			return new PrepareDungeonSystems(service);

		return new PrepareOverworldSystems(service);
	}

}
