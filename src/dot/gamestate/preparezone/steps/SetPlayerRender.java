/*
 * Applies the overworld or dungeon player render setup through the zone load helper. The choice
 * follows serviceLocator.isOverworld, so exactly one of the two runs.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.ZoneLoadHelperService;

public class SetPlayerRender implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		ZoneLoadHelperService zoneLoadHelperService = serviceLocator.zoneLoadHelperService;

		if (serviceLocator.isOverworld) zoneLoadHelperService.setPlayerRenderForOverworld();
		else zoneLoadHelperService.setPlayerRenderForDungeon();
	}
}
