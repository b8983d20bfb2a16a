/*
 * Refreshes the player's field of view, then the set of visible entities, in that order.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class RefreshPlayerVision implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		serviceLocator.playerVisionService.refreshFieldOfView();
		serviceLocator.playerVisionService.refreshVisibleEntities();
	}
}
