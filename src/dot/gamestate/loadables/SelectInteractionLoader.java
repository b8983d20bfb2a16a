/*
 * Chooses which interaction-preparation loadable runs next: the dungeon variant when the service
 * is not in the overworld, otherwise the overworld variant.
 */
package dot.gamestate.loadables;

import dot.GameContextService;
import dot.gamestate.state.dungeon.loading.PrepareDungeonInteraction;
import dot.gamestate.state.overworld.loading.PrepareOverworldInteraction;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;

public class SelectInteractionLoader extends LoadableWrapper {

	private final GameContextService service;

	public SelectInteractionLoader(GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get() {
		// isOverworld is read when get is called rather than at construction, and a new loadable
		// is built on each call.
		if(!service.isOverworld)
			return new PrepareDungeonInteraction(service);

		return new PrepareOverworldInteraction(service);
	}

}
