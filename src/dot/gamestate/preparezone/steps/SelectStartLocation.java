/*
 * Chooses where the player starts in the zone and stores it in context.startPosition, where
 * PreparePathFinding reads it. A null choice is only logged here.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class SelectStartLocation implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		context.startPosition = getStartPosition(serviceLocator, context);
		if (context.startPosition == null) Logger.information("Unable to find entry position");
	}

	/*Priority
	 * 1. One time entry location
	 * 2. Selected location
	 * 3. Selected room
	 * 4. Center spawn
	 * */
	private MapPosition getStartPosition(GameContextService serviceLocator, PrepareZoneContext context) {
		TileMap nextMap = serviceLocator.activeMap;
		TileSelectionService tileSelectionService = serviceLocator.tileSelectionService;
		MapZone zone = context.zone;
		MapPosition startTile = null;

		MapPosition oneTimeEntryPosition = zone.oneTimeEntryPosition;
		if (oneTimeEntryPosition != null) {
			// The one-time entry is consumed by clearing it on the zone, so a later preparation
			// falls through to the other choices.
			zone.oneTimeEntryPosition = null;
			startTile = oneTimeEntryPosition;
		} else if (context.requestedStartPosition != null) startTile = context.requestedStartPosition;
		else if (context.requestedStartRoom != null) {
			// Tries a MapSize of 1x4, then 1x3, then the overload taking 4, and finally the room's
			// center spawn, keeping the first non-null tile.
			startTile = tileSelectionService.selectSpawnTile(nextMap, context.requestedStartRoom, new MapSize(1, 4));
			if (startTile == null) startTile = tileSelectionService.selectSpawnTile(nextMap, context.requestedStartRoom, new MapSize(1, 3));
			if (startTile == null) startTile = tileSelectionService.selectSpawnTile(nextMap, context.requestedStartRoom, 4);
			if (startTile == null) startTile = nextMap.roomCenterSpawn(context.requestedStartRoom);
		} else {
			// With no request, a tile is picked in the 30x30 center area of zone.map, not the
			// active map. There is no fallback, so a failure returns null.
			MapArea centerArea = zone.map.getArea().getCenterArea(30, 30);
			startTile = tileSelectionService.selectSpawnTile(zone.map, centerArea, 4);
		}
		return startTile;
	}
}
