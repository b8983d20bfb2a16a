/*
 * Supplies a zone time-pass loadable only when the service is outside the overworld.
 */
package dot.gamestate.loadables;

import dot.GameContextService;
import dot.gamestate.state.shared.PrepareZonePassTime;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;

public class SelectTimePassLoader extends LoadableWrapper {

	private final GameContextService service;

	public SelectTimePassLoader(GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get() {
		if (!service.isOverworld)
			return new PrepareZonePassTime(service);

		// In the overworld no time-pass loadable is produced and the wrapper receives null.
		return null;

	}

}
