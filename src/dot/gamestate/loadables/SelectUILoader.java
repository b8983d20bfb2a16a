/*
 * Chooses which UI-preparation loadable runs next: the dungeon variant outside the overworld, the
 * overworld variant inside it.
 */
package dot.gamestate.loadables;

import dot.GameContextService;
import dot.gamestate.state.dungeon.loading.PrepareDungeonUI;
import dot.gamestate.state.overworld.loading.PrepareOverworldUI;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;

public class SelectUILoader extends LoadableWrapper {

	private final GameContextService service;

	public SelectUILoader(GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get() {
		// A fresh loadable is built per call, based on isOverworld at that moment.
		if(!service.isOverworld)
			return new PrepareDungeonUI(service);

		return new PrepareOverworldUI(service);
	}

}
