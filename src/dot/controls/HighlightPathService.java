package dot.controls;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.OverworldData;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.fieldofview.FieldOfView;
import dot.gui.TileHoverService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapgen3.MapUtil;
import dot.mapregion.MapRegionService;
import dot.pathfinding.PathFinderService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;

import modules.core.immediateEffects.EscapeDungeon;

/**
* Handles highlight path setting of tiles specifically.
*/
public class HighlightPathService
{
	private final GameContextService service;

	public Path highlightPath;
	public boolean highlightDisabled = false;
	public Entity pathEntity; // if a thing is being hovered.
	public boolean isForcedPath; // if this path was forced for e.g. move to and not a mouse hover
	public boolean isTrapHighlight;
	public boolean isPreventedEscapePath;

	public HighlightPathService(GameContextService contextService)
	{
		service = contextService;
	}

	/**
	 * Does not clear the previous path's tiles, so callers clear first. hoverPath must be
	 * non-null, because the free-movement check reads its steps before the trap check's null
	 * guard.
	 */
	public void setHighlightPath(Path hoverPath)
	{
		if (highlightDisabled)
		{
			return;
		}

		highlightPath = hoverPath;
		service.activeMap.setHighlightPath(hoverPath, true);

		// These overlays run after the base highlight is set, so their values replace it on the
		// tiles they touch.
		checkForFreeMovement();
		checkForPreventedEscape();

		checkForTraps();
	}

	private void checkForFreeMovement()
	{
		TileMap activeMap = service.activeMap;
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		// One tile per movement_advantage effect, excluding step 0 (the player's tile). For
		// example, 3 effects on a 3-step path mark steps 1 and 2.
		int movementAdvantageCount = statusEffectsService.getByKey(player, "movement_advantage").size();
		ArrayList<Path.Step> steps = highlightPath.steps;
		int howMany = Math.min(movementAdvantageCount, steps.size() - 1);
		if (howMany <= 0)
		{
			return;
		}

		boolean isFirstFreeMove = true;
		for (int i = 0; i < howMany; i++)
		{
			Path.Step step = steps.get(i + 1); // because player tile is index[0]

			int xCo = step.getX();
			int yCo = step.getY();

			if (isFirstFreeMove)
			{
				activeMap.setHighlight(xCo, yCo, (byte) 14);
				isFirstFreeMove = false;
			}
			else
			{
				activeMap.setHighlight(xCo, yCo, (byte) 6);
			}
		}
	}

	private void checkForPreventedEscape()
	{
		TileMap activeMap = service.activeMap;

		isPreventedEscapePath = false; // false by default
		int length = highlightPath.getLength();
		// Only a one-move path (the player tile plus one step) can flag a blocked escape off the
		// map edge.
		if (length != 2)
		{
			return;
		}

		// get step[1] because tile[0] is player tile.
		Path.Step lastStep = highlightPath.getStep(length - 1);
		int destinationX = lastStep.getX();
		int destinationY = lastStep.getY();

		if (!activeMap.isOutsideEdge(destinationX, destinationY))
		{
			return;
		}

		isPreventedEscapePath = EscapeDungeon.nearbyEnemiesPreventEscape(service);
	}

	private void checkForTraps()
	{
		MapRegionService mapRegionService = service.mapRegionService;
		TileMap activeMap = service.activeMap;

		// Reset before the null check so a cleared path never keeps a stale trap flag.
		isTrapHighlight = false;
		if (highlightPath == null)
		{
			return;
		}

		for(Path.Step step : highlightPath.steps)
		{
			int xCo = step.getX();
			int yCo = step.getY();
			if (activeMap.isOutsideEdge(xCo, yCo))
			{
				continue;
			}
			// Bounds are checked before isTrap is indexed.
			if (!activeMap.isInBounds(xCo, yCo))
			{
				continue;
			}
			if (!activeMap.isTrap[xCo][yCo])
			{
				continue;
			}

			// Only a discovered trap entity counts, and one with hideTrapPathHighlight is skipped.
			// An undiscovered trap tile gets no special highlight.
			Entity trap = mapRegionService.getEntitiesAtPosition(xCo, yCo)
					.stream().filter(x -> x.trapComponent != null)
					.filter(x -> x.mapSpatialComponent.isDiscovered)
					.findFirst().orElse(null);
			if (trap == null)
			{
				continue;
			}
			if (trap.trapComponent.hideTrapPathHighlight)
			{
				continue;
			}

			isTrapHighlight = true;
			activeMap.setHighlightSpecial(xCo, yCo, true);
		}
	}

	public void enableHighlighting()
	{
		TileHoverService tileHoverService = service.tileHoverService;

		// Re-apply the hover tile so the highlight returns without a new mouse move.
		highlightDisabled = false;

		// refresh the last highlighted tile
		MapPosition hoverTile = tileHoverService.hoverTile;
		if (hoverTile == null)
		{
			return;
		}

		updateForTile(hoverTile);
	}

	/**
	* Allows turning off tile highlighting as needed in some menus or mouse dragging scroll.
	*/
	public void disableHighlighting()
	{
		this.highlightDisabled = true;
	}

	public void clearHighlightPath()
	{
		TileMap activeMap = service.activeMap;
		boolean isOverworld = service.isOverworld;

		// With no path there is nothing to clear, and isForcedPath is left as it is.
		if (this.highlightPath == null)
		{
			return;
		}

		if (isOverworld)
		{
			activeMap.clearHighlight(highlightPath, (byte) 14);
		}
		else
		{
			activeMap.clearHighlight(highlightPath);
		}

		// The forced flag belongs to the cleared path, so it is dropped with it.
		highlightPath = null;
		isForcedPath = false;
	}

	/** Returns the last step on the path, i.e. the destination. */
	public Path.Step getLastStep()
	{
		if (highlightPath == null)
		{
			return null;
		}

		return highlightPath.getStep(highlightPath.getLength() - 1);
	}

	/**
	* Updates the highlight path to end next to a feature (e.g. a trap or container).
	*/
	public boolean updateForFeature(Entity feature, boolean allowCorners)
	{
		PathFinderService pathFinderService = service.pathFinderService;

		if (!GameSettings.enableMouseInput)
		{
			return false;
		}

		// Reset the forced flag and target up front so every early return leaves no stale hover
		// target.
		isForcedPath = false;

		TileMap tileMap = service.activeMap;
		Entity player = service.player;
		FieldOfView playerFov = service.playerFov;

		MapPosition playerPosition = player.getMapPosition();

		pathEntity = null;

		MapPosition tile = MapUtil.getClosestNearbyTile(tileMap, player, feature, allowCorners, false);
		if (tile == null)
		{
			return false;
		}

		// The player already stands on the closest tile, so there is no path to show.
		if (playerPosition.x == tile.x &&
				playerPosition.y == tile.y)
		{
			return false;
		}

		// Creates the path from the player to the tile they are hovering.
		// Don't allow corners for walking at the moment, at least not for interaction.
		int distance = 60;
		// Search limit passed to the path finder: 60 in dungeons, 20 on the overworld.
		if (service.isOverworld)
		{
			distance = 20;
		}
		Path hoverPath = pathFinderService.createFovPath(tileMap, playerFov, playerPosition, tile, distance);

		if (hoverPath == null)
		{
			return false;
		}

		// Trims the path's tail in place before the length check.
		shrinkPath(hoverPath, feature.mapSpatialComponent, allowCorners);

		if (hoverPath.getLength() < 2) // this checks if the player would have to walk 0 or 1 tiles to reach the target.
		{
			return false;
		}

		pathEntity = feature;

		// The clear must use the old path before setHighlightPath replaces it.
		clearHighlightPath();
		setHighlightPath(hoverPath);
		return true;
	}

	public boolean updateForOverworldEntity(Entity feature, boolean allowCorners, boolean stayOnRoads)
	{
		PathFinderService pathFinderService = service.pathFinderService;

		if (!GameSettings.enableMouseInput)
		{
			return false;
		}

		isForcedPath = false;

		TileMap tileMap = service.activeMap;
		Entity player = service.player;
		FieldOfView playerFov = service.playerFov;

		MapPosition playerPosition = player.getMapPosition();
		MapPosition tile = feature.getMapPosition();

		pathEntity = null;

		// Cleared before any early return, so a failed overworld lookup leaves no highlight.
		clearHighlightPath();

		if (playerPosition.x == tile.x &&
				playerPosition.y == tile.y)
		{
			return false;
		}

		// Creates the path from the player to the tile they are hovering.
		// Don't allow corners for walking at the moment, at least not for interaction.
		int distance = 60;
		if (service.isOverworld)
		{
			distance = 20;
		}

		// Road routing is tried first. If either end is off-road or no road path is found, the
		// general overworld path is used.
		if (stayOnRoads)
		{
			boolean success = updateForRoadTile(feature.getMapPosition());
			if (success)
			{
				pathEntity = feature;
				return true;
			}
		}

		Path hoverPath = pathFinderService.createOverworldFovPath(tileMap, playerFov, playerPosition, tile, distance);

		if (hoverPath == null)
		{
			return false;
		}

		// Unlike the other update methods, a one-step path is accepted here.
		if (hoverPath.getLength() < 1)
		{
			return false;
		}

		pathEntity = feature;

		setHighlightPath(hoverPath);
		return true;
	}

	/**
	 * Trims trailing steps in place. A step is removed while it is adjacent to the target and its
	 * previous step is within line distance 1 of it. Index 2 is the lowest step checked, so steps
	 * 0 and 1 always remain.
	 */
	private void shrinkPath(Path hoverPath, MapSpatialComponent mapSpatialComponent, boolean allowCorners)
	{
		// the path will still provide a tile to walk to even if it is occupied.
		// This creates a sort of discount tool tip by cutting off a tile if it is also occupied
		// or if a tile is adjacent to a thing which can be interacted with.
		int length = hoverPath.getLength();

		// Step back from target if last part of path is adjacent and nearly collinear.
		int stepsToRemove = 0;
		// Take 5 steps where steps 2 to 4 are adjacent and within line distance 1, and step 1 is
		// not. Steps 3 and 4 are removed, and the path ends at step 2.
		for (int i = length - 1; i >= 2; i--)
		{
			Path.Step beforeTile = hoverPath.getStep(i);
			if (!mapSpatialComponent.adjacentTo(beforeTile.getX(), beforeTile.getY()))
			{
				break;
			}

			Path.Step beforeBeforeTile = hoverPath.getStep(i - 1);
			if (mapSpatialComponent.lineDistanceTo(beforeBeforeTile.getX(), beforeBeforeTile.getY()) <= 1)
			{
				stepsToRemove++;
			}
			else
			{
				break;
			}
		}

		// Without corners, removals are given back one at a time while the would-be last step
		// touches the target only diagonally. If every candidate is diagonal, nothing is removed.
		if (!allowCorners)
		{
			for (int i = stepsToRemove; i > 0; i--)
			{
				Path.Step step = hoverPath.getStep(length - i - 1);
				int x = step.getX();
				int y = step.getY();
				if (mapSpatialComponent.adjacentDiagonalTo(x, y))
				{
					stepsToRemove--;
					continue;
				}
				else // corners only
				{
					break;
				}
			}
		}

		if (stepsToRemove > 0)
		{
			// Mutates the caller's Path by cutting the tail from its step list.
			hoverPath.steps.subList(length - stepsToRemove, length).clear();
		}
	}

	/**
	* Updates the highlight path to end next to a creature.
	*/
	public boolean updateForCreature(Entity entity)
	{
		if (!GameSettings.enableMouseInput)
		{
			return false;
		}

		isForcedPath = false;
		pathEntity = null;

		if (highlightDisabled)
		{
			return false;
		}

		Path hoverPath = getPath(entity);
		if (hoverPath == null)
		{
			return false;
		}

		pathEntity = entity; // cheeky overwrite from earlier

		// got here so we can assume we have a hoverPath with length(hoverPath) > 1;
		clearHighlightPath();
		setHighlightPath(hoverPath);
		return true;
	}

	public Path getPath(Entity entity)
	{
		PathFinderService pathFinderService = service.pathFinderService;
		Entity player = service.player;
		MapPosition playerPosition = player.getMapPosition();
		TileMap tileMap = service.activeMap;
		FieldOfView playerFov = service.playerFov;

		// Within line distance 1 the creature is already reachable, so no path is returned.
		if (entity.lineDistanceTo(player) <= 1)
		{
			return null;
		}

		boolean allowCorners = false; // don't want to move diagonally to a creature, diagonal move hidden otherwise.

		MapPosition tile = MapUtil.getClosestNearbyTile(tileMap, player, entity, allowCorners, true);
		if (tile == null)
		{
			return null;
		}

		if (playerPosition.x == tile.x &&
				playerPosition.y == tile.y)
		{
			return null;
		}

		// Creates the path from the player to the tile they are hovering.
		// Don't allow corners for walking at the moment, at least not for interaction.
		int distance = 60;
		if (service.isOverworld)
		{
			distance = 20;
		}
		Path hoverPath = pathFinderService.createFovPath(tileMap, playerFov, playerPosition, tile, distance);

		if (hoverPath == null)
		{
			return null;
		}

		shrinkPath(hoverPath, entity.mapSpatialComponent, allowCorners);

		if (hoverPath.getLength() < 2) // this checks if the player would have to walk 0 or 1 tiles to reach the target.
		{
			return null;
		}

		return hoverPath;
	}


	/**
	* Checks if a tile is hoverable by a path - checks visibility, blocking,
	* and exploration status.
	*
	* @param hoverTile the tile we are checking.
	* @param isShrouded prevents hovering on tiles beyond LoS.
	*/
	private boolean isValidHoverTile(MapPosition hoverTile, boolean isShrouded)
	{
		TileMap activeMap = service.activeMap;
		FieldOfView playerFov = service.playerFov;

		if (!GameSettings.enableMouseInput)
		{
			return false;
		}

		pathEntity = null;

		if (highlightDisabled)
		{
			return false;
		}

		int tileX = hoverTile.x;
		int tileY = hoverTile.y;

		clearHighlightPath();

		if (activeMap.isBlocked(tileX, tileY, true))
		{
			return false; // this is because you can't path to a tile that is blocked.
		}

		if (isShrouded && !playerFov.isVisible(tileX, tileY))
		{
			return false;
		}

		if (!activeMap.isClearAndExplored(tileX, tileY, true))
		{
			return false;
		}

		return true;
	}

	/**
	* See calling method - update the highlight path with a specific hovertile.
	*/
	public void updateForTile(MapPosition hoverTile)
	{
		Entity player = service.player;
		// A positive IsShrouded subtotal limits hovering to tiles the player can currently see.
		boolean isShrouded = player.statsComponent.getSubTotal(DefinedStatModifiers.IsShrouded) > 0.0;

		updateForTile(hoverTile, false, isShrouded);
	}

	/**
	* See calling method - update the highlight path with a specific hovertile.
	*/
	public void updateForTile(MapPosition hoverTile, boolean stayOnRoads)
	{
		Entity player = service.player;

		boolean isShrouded = player.statsComponent.getSubTotal(DefinedStatModifiers.IsShrouded) > 0.0;
		updateForTile(hoverTile, stayOnRoads, isShrouded);
	}

	/**
	* See calling method - update the highlight path with a specific hovertile.
	*/
	public void updateForTile(MapPosition hoverTile, boolean stayOnRoads, boolean isShrouded)
	{
		PathFinderService pathFinderService = service.pathFinderService;
		Entity player = service.player;
		FieldOfView playerFov = service.playerFov;
		TileMap tileMap = service.activeMap;
		boolean isOverworld = service.isOverworld;

		isForcedPath = false;

		if (!isValidHoverTile(hoverTile, isShrouded))
		{
			clearHighlightPath();
			return;
		}

		int tileX = hoverTile.x;
		int tileY = hoverTile.y;

		// Get the player's position to set a starting point for the path.
		MapPosition playerPosition = player.getMapPosition();
		// Hovering the player's own tile leaves no highlight, since the validity check already
		// cleared it.
		if (playerPosition.x == tileX &&
				playerPosition.y == tileY)
		{
			return;
		}

		int distance = 60;
		if (isOverworld)
		{
			distance = 20;
		}

		// Road path first; on failure this falls through to the normal path search.
		if (stayOnRoads)
		{
			boolean success = updateForRoadTile(hoverTile);
			if (success)
			{
				return;
			}
		}

		// Creates the path from the player to the tile they are hovering.
		// Don't allow corners for walking at the moment, at least not for interaction.
		Path hoverPath = pathFinderService.createFovPath(tileMap, playerFov, playerPosition, hoverTile, distance);

		if (hoverPath == null)
		{
			return;
		}

		if (hoverPath.getLength() < 2) // this checks if the player would have to walk 0 or 1 tiles to reach the target.
		{
			return;
		}

		setHighlightPath(hoverPath);
	}

	/**
	 * Both the player's tile and the hover tile must be road tiles, and the road search uses its
	 * own limit of 30. Only a path of at least two steps is highlighted; otherwise false lets the
	 * caller fall back.
	 */
	private boolean updateForRoadTile(MapPosition hoverTile)
	{
		isForcedPath = false;

		PathFinderService pathFinderService = service.pathFinderService;
		Entity player = service.player;
		FieldOfView playerFov = service.playerFov;

		MapPosition playerPosition = player.getMapPosition();

		OverworldData overworldData = service.overworldData;
		if (!overworldData.isRoad(playerPosition.x, playerPosition.y))
		{
			return false;
		}

		if (!overworldData.isRoad(hoverTile.x, hoverTile.y))
		{
			return false;
		}

		boolean[][] isRoad = overworldData.isRoad;

		TileMap tileMap = service.activeMap;
		Path hoverPath = pathFinderService.createFovRoadPath(tileMap, playerFov, playerPosition, hoverTile, 30, isRoad);

		if (hoverPath == null)
		{
			return false;
		}

		if (hoverPath.getLength() < 2) // this checks if the player would have to walk 0 or 1 tiles to reach the target.
		{
			return false;
		}

		setHighlightPath(hoverPath);
		return true;
	}
}
