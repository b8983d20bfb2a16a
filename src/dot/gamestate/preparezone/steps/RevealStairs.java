/*
 * Reveals a castle's main stairs when the player's total RevealCastleStairs stat is above zero. In
 * a zone whose dungeon type is castle, the first main_stairs_up and first main_stairs_down
 * features are marked discovered. A 5x5 block around each is also set explored in the active map's
 * isExplored grid. The two staircases are handled independently, so a missing one does not stop
 * the other.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

import dalrovel.map.MapPosition;

public class RevealStairs implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		double stairs = serviceLocator.player.statsComponent.getTotal("RevealCastleStairs");
		// A zero or negative total turns the effect off.
		if (stairs <= 0) return;
		String zoneType = serviceLocator.currentZone.dungeonType;
		// The constant is on the left, so a null dungeon type simply returns.
		if (!"castle".equals(zoneType)) return;
		Entity stairsUp = serviceLocator.currentZone.entities.stream()
			.filter(x -> x.featureComponent != null)
			.filter(x -> x.featureComponent.feature.key.equals("main_stairs_up"))
			.findFirst().orElse(null);

		if (stairsUp != null) {
			// Besides marking the stairs discovered, this marks a 5x5 block centred on the stairs
			// as explored, clipped to the map. Stairs at (10,10) mark x and y 8 to
			// 12.
			stairsUp.mapSpatialComponent.isDiscovered = true;
			MapPosition position = stairsUp.getMapPosition();
			for (int x = Math.max(0, position.x - 2); x <= Math.min(serviceLocator.activeMap.isExplored.length - 1, position.x + 2); x++)
				for (int y = Math.max(0, position.y - 2); y <= Math.min(serviceLocator.activeMap.isExplored[x].length - 1, position.y + 2); y++)
					serviceLocator.activeMap.isExplored[x][y] = true;
		}

		Entity stairsDown = serviceLocator.currentZone.entities.stream()
			.filter(x -> x.featureComponent != null)
			.filter(x -> x.featureComponent.feature.key.equals("main_stairs_down"))
			.findFirst().orElse(null);

		// Handled like the up stairs; stairs at (0,1) mark x 0 to 2 and y 0 to 3 after clamping.
		if (stairsDown != null) {
			stairsDown.mapSpatialComponent.isDiscovered = true;

			MapPosition position2 = stairsDown.getMapPosition();
			for (int x = Math.max(0, position2.x - 2); x <= Math.min(serviceLocator.activeMap.isExplored.length - 1, position2.x + 2); x++)
				for (int y = Math.max(0, position2.y - 2); y <= Math.min(serviceLocator.activeMap.isExplored[x].length - 1, position2.y + 2); y++)
					serviceLocator.activeMap.isExplored[x][y] = true;
		}
	}
}
