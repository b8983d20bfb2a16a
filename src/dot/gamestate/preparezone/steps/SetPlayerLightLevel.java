/*
 * Sets the player's base Light stat to the light level of serviceLocator.currentZone each time a
 * zone is prepared.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

public class SetPlayerLightLevel implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		Entity player = serviceLocator.player;
		StatsComponent playerStats = player.statsComponent;
		MapZone zone = serviceLocator.currentZone;
		playerStats.setBase(DefinedStatModifiers.Light, zone.lightLevel);
	}
}
