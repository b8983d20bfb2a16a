/*
 * Recalculates wall junctions for the whole active map through the tile map service; the context
 * is ignored.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;

public class UpdateWallJunctions implements PrepareZoneStep {
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		TileMap nextMap = serviceLocator.activeMap;
		TileMapService tileMapService = serviceLocator.tileMapService;
		tileMapService.calculateJunctions(nextMap);
	}
}
