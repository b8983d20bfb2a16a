/*
 * Stamps world time in ticks as the last visited time on overworld locations. The context's
 * location is stamped whenever it is present. On the overworld, the location entity at the
 * player's overworld position is also looked up and its location stamped. That lookup stops
 * quietly at the first missing link.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.interaction.OverworldMovementService;

import dalrovel.map.MapPosition;

public class SaveOverworldExitTime implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {

		if (context.location != null) context.location.lastVisitedTime = serviceLocator.worldTime.getTimeInTicks();

		// Everything below applies only when the current zone is the overworld.
		if (!serviceLocator.currentZone.isOverworld) return;
		OverworldMovementService overworldService = serviceLocator.overworldMovementService;
		MapPosition currentPlayerPosition = serviceLocator.overworldData.playerPosition;
		Entity locationAtTile = overworldService.getLocationAtTile(currentPlayerPosition, false);

		// A missing entity, component or location ends the step without error or stamp.
		if (locationAtTile == null) return;
		OverworldLocationComponent overworldLocationComponent = locationAtTile.overworldLocationComponent;
		if (overworldLocationComponent == null) return;
		OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
		if (overworldLocation == null) return;
		overworldLocation.lastVisitedTime = serviceLocator.worldTime.getTimeInTicks();
	}
}
