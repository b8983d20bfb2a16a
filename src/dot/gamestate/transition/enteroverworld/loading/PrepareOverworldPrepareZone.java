/*
 * Builds the step that puts the player into the overworld. get flags the context as overworld,
 * loads the overworld zone through the save service and returns a PrepareZone with no dungeon. The
 * entry tile comes from enterPosition: with no stored facing it is the stored position. Otherwise
 * it searches outward from the tile one step ahead for the nearest walkable, unbarred tile that is
 * not behind the player.
 */
package dot.gamestate.transition.enteroverworld.loading;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dungeons.Dungeon;
import dot.engine.component.Entity;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.gamestate.preparezone.PrepareZone;
import dot.loading.Loadable;
import dot.loading.LoadableWrapper;
import dot.saving.SaveGameService;
import dot.services.weariness.WearinessService;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Loader that loads the overworld map, handles spawning the player at the correct place,
 * and then sets up the PrepareZone loading instructions.
 */
public class PrepareOverworldPrepareZone extends LoadableWrapper {

	private final GameContextService service;

	public PrepareOverworldPrepareZone (GameContextService service) {
		this.service = service;
	}

	@Override
	protected Loadable get () {
		OverworldData overworldData = service.overworldData;
		SaveGameService saveGameService = service.saveGameService;
		service.isOverworld = true;
		int overworldZoneId = overworldData.overworldZoneId;
		MapZone overworld = saveGameService.loadZone(overworldZoneId);
		MapPosition playerPosition = enterPosition(overworldData, overworld);
		return new PrepareZone(null, overworld, playerPosition, false);
	}

	/**
	 * Returns the tile the player enters on. For a direction with offsets (1, 0) from (10, 10),
	 * the search starts at (11, 10) and distances are measured from (10.6, 10), so tiles ahead of
	 * the player beat tiles beside them.
	 */
	public static MapPosition enterPosition (OverworldData overworldData, MapZone overworldZone) {
		MapPosition playerPosition = overworldData.playerPosition;
		Direction playerDirection = overworldData.playerDirection;
		if (playerDirection == null) {
			return playerPosition;
		}
		TileMap map = overworldZone.map;
		MapPosition targetPosition = playerPosition.shift(playerDirection);
		MapArea targetArea = new MapArea(targetPosition, 1, 1);
		// The back cone is bounded by the two 8-way neighbours of the reverse facing, so it spans
		// the three directions behind the player.
		Direction backConeDirection = playerDirection.opposite();
		Direction backConeLeft = backConeDirection.left8();
		Direction backConeRight = backConeDirection.right8();
		// A tile is barred if it holds an overworld agent, or a non-wilderness location whose
		// dungeon is neither a friendly type nor keyed sagohai_house.
		HashSet<MapPosition> preventedPositions = new HashSet<>();
		for (Entity entity : overworldZone.entities) {
			OverworldAgentComponent overworldAgentComponent = entity.overworldAgentComponent;
			if (overworldAgentComponent != null) {
				preventedPositions.add(entity.getMapPosition());
				continue;
			}
			OverworldLocationComponent overworldLocationComponent = entity.overworldLocationComponent;
			if (overworldLocationComponent != null) {
				Dungeon dungeon = overworldLocationComponent.getDungeon();
				if (dungeon != null && !dungeon.isWilderness) {
					if (!WearinessService.isFriendlyDungeonType(dungeon.type)
					  && !StringUtils.isEqual(dungeon.key, "sagohai_house")) {
						preventedPositions.add(entity.getMapPosition());
					}
				}
			}
		}
		Vector2D distancePoint = playerPosition.toVector().add(playerDirection.xOffset * .6, playerDirection.yOffset * .6);
		int delta = 1;
		// Each round grows the area by delta, which doubles from 1, and rescans all of it. The
		// first round with any candidate returns, and the search stops once the area is at least
		// 31 tiles wide.
		while (targetArea.size.width < 31) {
			targetArea = targetArea.expand(delta);
			int x1 = targetArea.x1();
			int x2 = targetArea.x2();
			int y1 = targetArea.y1();
			int y2 = targetArea.y2();
			double bestDistance = Double.MAX_VALUE;
			ArrayList<MapPosition> bestPositions = new ArrayList<>();
			for (int x = x1; x < x2; x++) {
				for (int y = y1; y < y2; y++) {
					if (map.isWalkable(x, y)) {
						int dx = x - playerPosition.x;
						int dy = y - playerPosition.y;
						// Skip positions inside the cone behind the player's direction
						if (!backConeLeft.isToTheLeftOfOrAlong(dx, dy) || !backConeRight.isToTheRightOfOrAlong(dx, dy)) {
							MapPosition position = new MapPosition(x, y);
							if (!preventedPositions.contains(position)) {
								double distance = distancePoint.pathDistanceTo(position);
								if (distance < bestDistance) {
									bestDistance = distance;
									bestPositions.clear();
									bestPositions.add(position);
								} else if (distance == bestDistance) {
									bestPositions.add(position);
								}
							}
						}
					}
				}
			}
			MapPosition bestPosition = Utils.randomItem(bestPositions);
			if (bestPosition != null) {
				return bestPosition;
			}
			delta *= 2;
		}
		// Reached only when no round found a candidate, and the tile one step ahead of the stored
		// position is used.
		Logger.warning("Failed to find directional overworld enter position.");
		return targetPosition;
	}

}
