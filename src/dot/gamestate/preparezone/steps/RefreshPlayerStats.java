/*
 * Recomputes the player's passives, then the player's stats, in that order, through the refresh
 * stats service.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class RefreshPlayerStats implements PrepareZoneStep {
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		serviceLocator.refreshStatsService.refreshPlayerPassives();
		serviceLocator.refreshStatsService.refreshStats(serviceLocator.player);
	}
}
