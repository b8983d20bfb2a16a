/*
 * Computes pathfinding islands on the active map, seeded at the start tile chosen earlier in
 * context.startPosition.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

import dalrovel.map.MapPosition;

public class PreparePathFinding implements PrepareZoneStep {
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		MapPosition startTile = context.startPosition;
		// SelectStartLocation only logs a missing start, but this step throws instead.
		if (startTile == null) throw new RuntimeException("Unable to prepare pathfinding islands, no start position selected");
		TileMap nextMap = serviceLocator.activeMap;
		TileMapService tileMapService = serviceLocator.tileMapService;
		// The overworld gets no islands, though the null check above still applies there.
		if (!serviceLocator.isOverworld) tileMapService.setIslands(nextMap, startTile);
	}
}
