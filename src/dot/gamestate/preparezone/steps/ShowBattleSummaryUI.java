/*
 * Outside the overworld, asks the battle service to show the faction battle HUD if it finds one
 * necessary. On the overworld the step does nothing.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworldevent.battle.BattleService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class ShowBattleSummaryUI implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		BattleService battleService = serviceLocator.battleService;
		if(serviceLocator.isOverworld) return;
		battleService.showFactionBattleHudIfNecessary();
	}
}
