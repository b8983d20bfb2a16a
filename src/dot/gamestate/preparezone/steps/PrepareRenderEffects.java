/*
 * Asks the render effects service to disable render effects if the zone changed; the context is
 * not used.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class PrepareRenderEffects implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		serviceLocator.renderEffectsService.disableRenderEffectsIfZoneChanged();
	}
}
