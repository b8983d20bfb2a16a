/*
 * Moves map entities toward goal tiles one tile per call and keeps tile occupancy, sprite facing,
 * tracked positions and map regions in step with each move. The public tryFollowPath, tryMove and
 * tryFollowPathSurround entry points first check the MovementDisabled stat, then hand off to
 * private versions that ask the path finder service for a path and act only on its step at index
 * 1. Every actual relocation ends in moveEntity, which faces the new tile, rewrites map.occupied
 * through clearOccupied then setOccupied, shifts tracked entities, counts tile changes, may fire
 * NearbyEntityMovedEvent and refreshes the entity's region. All collaborating services and the
 * current zone are read from the shared GameContextService on each call.
 */
package dot;

import dot.camera.CameraSlideService;
import dot.controls.HighlightPathService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.data.monsters.Monster;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.SpriteDirectionComponent;
import dot.events.NearbyEntityMovedEvent;
import dot.mapregion.MapRegionService;
import dot.pathfinding.PathFinderService;
import dot.render.AnimationContext;
import dot.services.door.DoorService;
import dot.services.placement.EntityPlacerService;
import dot.services.trackedentities.TrackedEntitiesService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.SimpleTimer;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.AnimationFrame;
import dalrovel.graphics.AnimationHandler;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class EntityMovementService {
	
	/**
	 * Shared context that supplies the path finder, door, placer, region, tracked-entity, player
	 * movement, vision, highlight and camera services plus the current zone; each method reads
	 * what it needs at call time.
	 */
	private final GameContextService service;

	public EntityMovementService(GameContextService service) {
		this.service = service;
	}

	/**
	 * When the entity's MovementDisabled total is above 0 this returns true without moving, so
	 * callers see success. A maxPath of 0 or less lets _tryFollowPath choose a default depth of 25
	 * for multi-tile entities or 50 for single-tile ones.
	 */
	public boolean tryFollowPath(TileMap tileMap, Entity entity, MapPosition goalTile, boolean ignoreDoorsOverride, int maxPath) {

		if (entity.statsComponent != null) {
			double movementDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
			if (movementDisabled > 0) {
				return true;
			}
		}

		return _tryFollowPath(tileMap, entity, goalTile, ignoreDoorsOverride, maxPath);
	}

	/**
	 * Same disabled-movement check as the overload above, but it passes -1 so the size-based
	 * default search depth always applies.
	 */
	public boolean tryFollowPath(TileMap tileMap, Entity entity, MapPosition goalTile, boolean ignoreDoorsOverride) {

		if (entity.statsComponent != null) {
			double movementDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
			if (movementDisabled > 0) {
				return true;
			}
		}

		return _tryFollowPath(tileMap, entity, goalTile, ignoreDoorsOverride, -1);
	}

	/**
	 * A disabled entity gets true without moving. Otherwise _tryMove decides, which accepts the
	 * entity's own tile and returns true after only opening a door on a blocked door tile.
	 */
	public boolean tryMove(TileMap map, Entity entity, int x, int y) {
		
		if (entity.statsComponent != null) {
			double movementDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
			if (movementDisabled > 0) {
				return true;
			}
		}
		
		return _tryMove(map, entity, x, y);
	}

	/**
	 * Steers the entity to a free tile beside goalTile instead of onto it. maxDepth only bounds
	 * the swarm searches and the final fallback; the other fallbacks use the default depth.
	 */
	public boolean tryFollowPathSurround(TileMap tileMap, Entity entity, MapPosition goalTile, int maxDepth) {

		PathFinderService pathFinderService = service.pathFinderService;
		
		if (entity.statsComponent != null) {
			double movementDisabled = entity.statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
			if (movementDisabled > 0) {
				return true;
			}
		}

		boolean canOpenDoors = false;
		if (entity.mapBehaviorComponent != null){
			canOpenDoors = entity.mapBehaviorComponent.canOpenDoors;
		}

		MapPosition myPosition = entity.getMapPosition();
		MapSize size = entity.getMapSize();
		// Multi-tile entities try twelve fixed anchor offsets in order and take the first one that
		// tryFollowPath accepts. setOccupied fills x..x+width-1 from the anchor, so for a 2x2
		// footprint the first four offsets sit directly above or left of the goal, the next four
		// right or below, and the last four at the diagonal corners. Every failed candidate costs
		// a full path search.
		if (size.width > 1 || size.height > 1) {
			ArrayList<MapPosition> tryPosition = new ArrayList<MapPosition>();
			tryPosition.add(goalTile.shift(-1, -2));
			tryPosition.add(goalTile.shift(0, -2));
			tryPosition.add(goalTile.shift(-2, -1));
			tryPosition.add(goalTile.shift(-2, 0));

			tryPosition.add(goalTile.shift(1, -1));
			tryPosition.add(goalTile.shift(1, 0));
			tryPosition.add(goalTile.shift(-1, 1));
			tryPosition.add(goalTile.shift(0, 1));

			tryPosition.add(goalTile.shift(-2, -2));
			tryPosition.add(goalTile.shift(-2, 1));
			tryPosition.add(goalTile.shift(1, -2));
			tryPosition.add(goalTile.shift(1, 1));

			for (MapPosition position : tryPosition) {
				boolean success = this.tryFollowPath(tileMap, entity, position, false);
				if (success) {
					return true;
				}
			}
			return false;
		}

		// With a squared distance, 1 means an orthogonal neighbour, e.g. entity (5,4) and goal
		// (5,5). The five-argument tryMove then refuses if the goal tile holds any occupant.
		double myDistance = myPosition.distanceToSq(goalTile);
		if (myDistance == 1) {
			return tryMove(tileMap, entity, goalTile.x, goalTile.y, canOpenDoors);
		}
		else {
			
			// entity.flag records which branch was taken on this call: sTileFail, sWait,
			// sPathFail, sPathDFail, sPathFollow or sPathTooFar.
			MapPosition swarmTile = this.getBestSwarmTile(tileMap, entity, goalTile);
			if (swarmTile == null) {
				entity.flag = "sTileFail";
				return tryFollowPath(tileMap, entity, goalTile, false);
			}

			double swarmDistance = swarmTile.distanceToSq(goalTile);
			// The entity waits when it is already no farther from the goal than the best swarm
			// tile. For example, a diagonal entity at squared distance 2 waits if the best free
			// tile is also diagonal at 2, but moves if an orthogonal tile at 1 is free.
			if (myDistance <= swarmDistance) {
				entity.flag = "sWait";
				return false;
			}

			SimpleTimer timer = null;
			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			// Two paths to the same swarm tile are compared: this include-occupied one and the
			// direct one below. A null here falls back to a plain path to the goal, but a null
			// direct path ends the turn with false.
			Path swarmPathOccupied = pathFinderService.createPathIncludeOccupied(tileMap, myPosition, swarmTile,
					entity.getMapSize(), canOpenDoors, this.canSeeTraps(entity), maxDepth);

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxDepth);
				Logger.performance("PATH (io1)", str, timer, 1);
			}

			if (swarmPathOccupied == null) {
				entity.flag = "sPathFail";
				return tryFollowPath(tileMap, entity, goalTile, false);
			}

			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			Path swarmPathDirect = pathFinderService.createPath(tileMap, myPosition, swarmTile, entity.getMapSize(),
					canOpenDoors, this.canSeeTraps(entity), maxDepth);

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, swarmTile, entity, maxDepth);
				Logger.performance("PATH (swarm1)", str, timer, 1);
			}

			if (swarmPathDirect == null) {
				entity.flag = "sPathDFail";
				return false;
			}

			Path selectedPath = null;
			// cost is the include-occupied length minus the direct length. With lengths 12 and 8
			// the cost is 4, under 7, so the entity takes the first include-occupied step. With 16
			// and 8 the cost is 8, so it paths toward the goal itself.
			int cost = swarmPathOccupied.getLength() - swarmPathDirect.getLength();
			if (cost < 7) {
				entity.flag = "sPathFollow";
				// Index 1 is the first tile to enter, since the path starts at myPosition. tryMove
				// then re-checks the disabled stat, and _tryMove refuses the tile if another
				// entity holds it.
				Path.Step firstStep = swarmPathOccupied.getStep(1);
				int x = firstStep.getX();
				int y = firstStep.getY();
				return tryMove(tileMap, entity, x, y);
			} else {
				entity.flag = "sPathTooFar";
				return this._tryFollowPath(tileMap, entity, goalTile, false, maxDepth);
			}
		}
	}

	/**
	 * The second skip drops every offset inside the inner 3x3, so only the 16 tiles at Chebyshev
	 * distance exactly 2 from the goal are scanned. Because the comparison is strict, ties keep
	 * the first tile in x-then-y order from -2.
	 */
	private MapPosition getBestSwarmTile2(TileMap tileMap, Entity entity, MapPosition goalTile) {
		MapPosition position = entity.getMapPosition();

		double bestDistance = Double.MAX_VALUE;
		MapPosition bestSquare = null;
		for (int x = -2; x <= 2; x++) {
			for (int y = -2; y <= 2; y++) {
				if (x == 0 && y == 0) {
					continue;
				}
				if (Math.abs(x) < 2 && Math.abs(y) < 2) {
					continue;
				}
				MapPosition nearbyTile = goalTile.shift(x, y);
				if (tileMap.isWalkable(nearbyTile.x, nearbyTile.y)) {
					double distanceSq = nearbyTile.distanceToSq(position);
					if (distanceSq < bestDistance) {
						bestSquare = nearbyTile;
						bestDistance = distanceSq;
					}
				}
			}
		}

		return bestSquare;
	}

	/**
	 * Scans the eight neighbours of the goal and keeps the walkable one nearest the entity by
	 * squared distance. For goal (5,5) and entity (8,5), tile (6,5) at 4 beats (6,4) at 5. Ties
	 * keep the earlier tile in x-then-y order.
	 */
	private MapPosition getBestSwarmTile1(TileMap tileMap, Entity entity, MapPosition goalTile) {
		MapPosition position = entity.getMapPosition();

		double bestDistance = Double.MAX_VALUE;
		MapPosition bestSquare = null;
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				if (x == 0 && y == 0) {
					continue;
				}
				MapPosition nearbyTile = goalTile.shift(x, y);
				if (tileMap.isWalkable(nearbyTile.x, nearbyTile.y)) {
					double distanceSq = nearbyTile.distanceToSq(position);
					if (distanceSq < bestDistance) {
						bestSquare = nearbyTile;
						bestDistance = distanceSq;
					}
				}
			}
		}

		return bestSquare;
	}

	/**
	 * The inner ring is preferred; the outer ring is only scanned when no neighbour of the goal is
	 * walkable. Null means neither ring has a walkable tile.
	 */
	private MapPosition getBestSwarmTile(TileMap tileMap, Entity entity, MapPosition goalTile) {

		MapPosition swarmTile = this.getBestSwarmTile1(tileMap, entity, goalTile);

		if (swarmTile != null) {
			return swarmTile;
		}

		swarmTile = this.getBestSwarmTile2(tileMap, entity, goalTile);
		if (swarmTile != null) {
			return swarmTile;
		}

		return null;
	}

	/**
	 * Cases are checked in a fixed order: a null goal gives false, reaching the goal gives true,
	 * then the underground, ignore-blocked-tiles, multi-tile and single-tile strategies follow.
	 * Each strategy acts on only the first step of its path.
	 */
	private boolean _tryFollowPath(TileMap tileMap, Entity entity, MapPosition goalTile, boolean ignoreDoorsOverride, int maxPath) {

		PathFinderService pathFinderService = service.pathFinderService;
		
		MapPosition myPosition = entity.getMapPosition();

		if (goalTile == null) {
			return false;
		}

		if (myPosition.isEqualTo(goalTile)) {
			return true;
		}

		Path newPath;

		// Underground entities use their own path and move through moveEntity directly, with no
		// occupancy or door check. moveEntity also leaves map.occupied untouched for them.
		if (entity.mapSpatialComponent.isUnderGround) {

			SimpleTimer timer = null;
			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			newPath = pathFinderService.createUnderGroundPath(tileMap, myPosition, goalTile);

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxPath);
				Logger.performance("PATH (ug1)", str, timer, 1);
			}

			if (newPath == null) {
				return false;
			}

			Path.Step firstStep = newPath.getStep(1);
			int x = firstStep.getX();
			int y = firstStep.getY();

			moveEntity(tileMap, entity, x, y, false);

			return true;

		}

		// Entities with ignoreBlockedTiles use a wall-ignoring path and also skip the _tryMove
		// checks, so they can step onto an occupied tile.
		if (entity.mapBehaviorComponent != null && entity.mapBehaviorComponent.ignoreBlockedTiles) {

			SimpleTimer timer = null;
			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			newPath = pathFinderService.createIgnoreWallsPath(tileMap, myPosition, goalTile, entity.getMapSize());

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxPath);
				Logger.performance("PATH (iw)", str, timer, 1);
			}

			if (newPath == null) {
				return false;
			}

			Path.Step firstStep = newPath.getStep(1);
			int x = firstStep.getX();
			int y = firstStep.getY();

			moveEntity(tileMap, entity, x, y, false);

			return true;
		}

		boolean canOpenDoors = false;

		// ignoreDoorsOverride forces canOpenDoors to false whatever the behaviour component
		// allows.
		if (!ignoreDoorsOverride && entity.mapBehaviorComponent != null){
			canOpenDoors = entity.mapBehaviorComponent.canOpenDoors;
		}

		boolean seeTraps = this.canSeeTraps(entity);
		MapSize size = entity.getMapSize();
		int width = size.width;
		int height = size.height;
		if (width > 1 || height > 1) {

			// Multi-tile entities get a single search with a default depth of 25 and no halfway or
			// include-occupied fallback.
			if (maxPath <= 0) {
				maxPath = 25;
			}
			
			SimpleTimer timer = null;
			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			newPath = pathFinderService.createPath(tileMap, myPosition, goalTile, size, canOpenDoors,
					seeTraps, maxPath);

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxPath);
				Logger.performance("PATH (bb)", str, timer, 1);
			}

			if (newPath != null) {
				Path.Step firstStep = newPath.getStep(1);
				int x = firstStep.getX();
				int y = firstStep.getY();

				return _tryMove(tileMap, entity, x, y);
			}
			else {
				return false;
			}

		} else {

			if (maxPath <= 0) {
				maxPath = 50;
			}
			
			// lineDistance is measured before the search because it gates the halfway retry below.
			int lineDistance = myPosition.lineDistanceTo(goalTile);

			SimpleTimer timer = null;
			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			newPath = pathFinderService.createPath(tileMap, myPosition, goalTile, size, canOpenDoors,
					seeTraps, maxPath);

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxPath);
				Logger.performance("PATH (s1)", str, timer, 1);
			}

			// no full path found for a distant goal; try pathing to the halfway point instead
			if (newPath == null && lineDistance > 5) {

				// The retry aims at a point halfway along the straight line to the goal. A goal
				// due east with lineDistance 10 gives direction (1,0), scaled by 5.0, so middle is
				// five tiles east.
				Vector2D direction = goalTile.toVector().sub(myPosition.toVector()).normalize();
				Vector2D addAmount = direction.scale(lineDistance / 2.0);

				MapPosition middle = myPosition.shift(addAmount);

				if (GameSettings.logPerformanceAll) {
					timer = new SimpleTimer();
					timer.start();
				}

				newPath = pathFinderService.createPath(tileMap, myPosition, middle, size, canOpenDoors,
						seeTraps, maxPath);

				if (GameSettings.logPerformanceAll) {
					timer.end();
					String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxPath);
					Logger.performance("PATH (s2)", str, timer, 1);
				}
			}

			// The halfway path may also fail, and that case ends the turn.
			if (newPath == null) {
				return false;
			}

			Path.Step firstStep = newPath.getStep(1);
			int x = firstStep.getX();
			int y = firstStep.getY();

			// A walkable first step is taken at once. Otherwise an include-occupied path to the
			// real goal replaces newPath only when it is fewer than 7 steps longer. newPath may be
			// the halfway path here, and it is non-null, so a first step always exists.
			if (tileMap.isWalkable(x, y)) {
				return _tryMove(tileMap, entity, x, y);
			}

			if (GameSettings.logPerformanceAll) {
				timer = new SimpleTimer();
				timer.start();
			}

			Path newPathOccupied = pathFinderService.createPathIncludeOccupied(tileMap, myPosition, goalTile,
					entity.getMapSize(), canOpenDoors, seeTraps, maxPath);

			if (GameSettings.logPerformanceAll) {
				timer.end();
				String str = Logger.getPathDisplayStr(pathFinderService, myPosition, goalTile, entity, maxPath);
				Logger.performance("PATH (io2)", str, timer, 1);
			}

			if (newPathOccupied != null) {
				int cost = newPathOccupied.getLength() - newPath.getLength();
				if (cost < 7) {
					newPath = newPathOccupied;
				}
			}

			firstStep = newPath.getStep(1);
			x = firstStep.getX();
			y = firstStep.getY();

			return _tryMove(tileMap, entity, x, y);
		}
	}

	/**
	 * Monsters are trap-aware if flagged so or if their alignment equals the current zone's owning
	 * alignment. Non-monsters get false. The result is passed to every createPath call that takes
	 * it.
	 */
	private boolean canSeeTraps(Entity entity) {
		if (entity.monsterComponent == null) {
			return false;
		}
		CreatureComponent creature = entity.monsterComponent;
		Monster monster = creature.monster;
		if (creature.monster.trapAware){
			return true;
		}
		String faction = monster.alignment;
		String owningAlignment = service.currentZone.owningAlignment;
		return faction.equals(owningAlignment);
	}

	/**
	 * A stricter move than _tryMove: any occupant blocks, including the entity itself, and this
	 * overload has no MovementDisabled check. A blocked tile is allowed only if it is a door and
	 * canOpenDoors is true; the door is faced, opened and entered in the same call.
	 */
	public boolean tryMove(TileMap map, Entity entity, int x, int y, boolean canOpenDoors) {
		if (map.occupied[x][y] != null) {
			return false;
		}
		if (map.isBlocked(x, y)) {
			if (!canOpenDoors) {
				return false;
			}
			if (!map.isDoor[x][y]) {
				return false;
			}
			MapPosition position = new MapPosition(x, y);
			this.faceEntity(entity, position);

			DoorService doorService = service.doorService;
			doorService.openDoor(x, y);
		}

		this.moveEntity(map, entity, x, y, false);
		return true;
	}

	/**
	 * The entity's own tile counts as free. On any blocked tile it returns true without moving; a
	 * door is faced and opened first, so the entity enters on a later call.
	 */
	private boolean _tryMove(TileMap map, Entity entity, int x, int y) {
		if (map.occupied[x][y] != null && map.occupied[x][y] != entity) {
			return false;
		}
		if (map.isBlocked(x, y)) {
			if (map.isDoor[x][y]) {
				MapPosition position = new MapPosition(x, y);
				this.faceEntity(entity, position);

				DoorService doorService = service.doorService;
				doorService.openDoor(x, y);
			}
			return true;
		}

		this.moveEntity(map, entity, x, y, false);
		return true;
	}
	
	/**
	 * Facing is horizontal only. A target in the same column is ignored unless forceAlways is set,
	 * in which case faceRight is false and the entity faces left. updateOnlyIfChanged skips
	 * entities already facing that way, and equipment animations are refreshed after any flip.
	 */
	public void faceEntity(Entity entity, MapPosition facing, boolean updateOnlyIfChanged, boolean forceAlways) {

		if (facing == null) {
			return;
		}
		
		if (entity.isRemoved) {
			return;
		}
		
		SpriteDirectionComponent directionComponent = entity.spriteDirectionComponent;
		ImageRenderComponent imageComponent = entity.imageRenderComponent;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		if (directionComponent == null || imageComponent == null) {
			return;
		}
		
		MapPosition entityPosition = entity.getMapPosition();

		if (!forceAlways && facing.x == entityPosition.x) {
			return;
		}

		boolean faceRight = (facing.x > entityPosition.x);

		if (updateOnlyIfChanged) {
			if (faceRight) {
				if (directionComponent.lastDirectionRight) {
					return;
				}
			} else {
				if (!directionComponent.lastDirectionRight) {
					return;
				}
			}
		}

		if (faceRight) {
			this.faceRight(entity);
		} else {
			this.faceLeft(entity);
		}

		entityPlacerService.refreshEquipmentAnimations(entity);
	}

	public void faceEntity(Entity entity, MapPosition facing, boolean updateOnlyIfChanged) {
		this.faceEntity(entity, facing, updateOnlyIfChanged, false);
	}

	public void faceEntity(Entity entity, MapPosition facing) {
		this.faceEntity(entity, facing, false, false);
	}

	/**
	 * A directional animation switches to its left clip and shows that clip's current frame, while
	 * a non-directional animation leaves everything unchanged. Without an animation the static
	 * left image is set, and lastDirectionRight changes only if the image actually differed. The
	 * sprite direction component must be present.
	 */
	public void faceLeft(Entity entity) {
		SpriteDirectionComponent directionComponent = entity.spriteDirectionComponent;
		ImageRenderComponent imageComponent = entity.imageRenderComponent;
		AnimationRenderComponent animationRenderComponent = entity.animationRenderComponent;

		AnimationContext animation = directionComponent.animation;
		if (animation != null && animationRenderComponent != null) {
			if (!animation.isDirectional) {
				return;
			}
			animationRenderComponent.animationHandler.setActiveAnimation(animation.left, AnimationHandler.AnimationType.Left);
			directionComponent.lastDirectionRight = false;
			AnimationHandler animationHandler = animationRenderComponent.animationHandler;
			AnimationFrame activeFrame = animationHandler.getActiveFrame();
			imageComponent.setImage(activeFrame.sprite);
		} else {
			if (imageComponent.drawImage != directionComponent.leftImage) {
				imageComponent.setImage(directionComponent.leftImage);
				directionComponent.lastDirectionRight = false;
			}
		}
	}

	/**
	 * Mirror of faceLeft, using the right clip or the right image and setting lastDirectionRight
	 * to true.
	 */
	public void faceRight(Entity entity) {
		SpriteDirectionComponent directionComponent = entity.spriteDirectionComponent;
		ImageRenderComponent imageComponent = entity.imageRenderComponent;
		AnimationRenderComponent animationRenderComponent = entity.animationRenderComponent;

		AnimationContext animation = directionComponent.animation;
		if (animation != null && animationRenderComponent != null) {
			if (!animation.isDirectional) {
				return;
			}
			animationRenderComponent.animationHandler.setActiveAnimation(animation.right, AnimationHandler.AnimationType.Right);
			directionComponent.lastDirectionRight = true;
			AnimationHandler animationHandler = animationRenderComponent.animationHandler;
			AnimationFrame activeFrame = animationHandler.getActiveFrame();
			imageComponent.setImage(activeFrame.sprite);
		} else {
			if (imageComponent.drawImage != directionComponent.rightImage) {
				imageComponent.setImage(directionComponent.rightImage);
				directionComponent.lastDirectionRight = true;
			}
		}
	}

	/**
	 * Coordinates may be fractional, and tile indices come from floor, so 3.7 maps to tile 3.
	 * Facing must happen before position is overwritten, because faceEntity compares against the
	 * current position.
	 */
	public void moveEntity(TileMap map, Entity entity, double x, double y, boolean ignoreDirection) {

		MapRegionService mapRegionService = service.mapRegionService;
		TrackedEntitiesService trackedEntitiesService = service.trackedEntitiesService;
		
		if (entity == null) {
			Logger.warning("No entity to move.");
			return;
		}

		if (entity.isRemoved) {
			Logger.warning("Trying to move removed entity '" + entity + "'.");
			return;
		}

		MapSpatialComponent mapSpatialComponent = entity.mapSpatialComponent;
		if (mapSpatialComponent == null) {
			Logger.warning("Trying to move non-spatial entity '" + entity + "'.");
			return;
		}

		if (!ignoreDirection) {
			this.faceEntity(entity, new MapPosition(x, y));
		}

		if (entity.lifeComponent != null){
			entity.lifeComponent.clearHitSplashes();
		}
		
		Vector2D position = mapSpatialComponent.position;
		
		int xBefore = (int) Math.floor(position.x);
		int yBefore = (int) Math.floor(position.y);
		int xAfter = (int) Math.floor(x);
		int yAfter = (int) Math.floor(y);
		
		// Clearing before setting matters for overlapping footprints. A 2x2 entity moving one tile
		// right shares a column with its old footprint, and reversing these calls would erase that
		// column.
		if (!mapSpatialComponent.isUnderGround) {
			this.clearOccupied(map, entity, xBefore, yBefore);
			this.setOccupied(map, entity, xAfter, yAfter);
		}
		
		// The deltas are taken before the position is overwritten so tracked entities move by the
		// same amount.
		double diffX = x - position.x;
		double diffY = y - position.y;
		
		trackedEntitiesService.updateTrackedEntityPositions(entity, diffX, diffY);

		position.x = x;
		position.y = y;

		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent != null) {
			// moveCount rises only when the floored tile changes, so a sub-tile move such as 3.2
			// to 3.8 does not count.
			if (xBefore != xAfter || yBefore != yAfter) {
				mapBehaviorComponent.moveCount += 1;
			}
			if (mapBehaviorComponent.nearbyFlag) {
				EventBus.fire(new NearbyEntityMovedEvent(entity));
			}
		}

		mapRegionService.updateEntityRegion(entity);

	}

	/**
	 * Nulls every tile of the width-by-height footprint anchored at the given tile, clipped to the
	 * map bounds, whoever holds it.
	 */
	public void clearOccupied(TileMap map, Entity entity, int xBefore, int yBefore) {
		MapSize size = entity.getMapSize();

		int xFrom = Math.max(xBefore, 0);
		int yFrom = Math.max(yBefore, 0);
		int xTo = Math.min(xBefore + size.width, map.width);
		int yTo = Math.min(yBefore + size.height, map.height);

		for (int x = xFrom; x < xTo; x++) {
			for (int y = yFrom; y < yTo; y++) {
				map.occupied[x][y] = null;
			}
		}
	}

	/**
	 * Marks the same clipped footprint as held by this entity, overwriting any earlier occupant.
	 */
	public void setOccupied(TileMap map, Entity entity, int xAfter, int yAfter) {
		MapSize size = entity.getMapSize();

		int xFrom = Math.max(xAfter, 0);
		int yFrom = Math.max(yAfter, 0);
		int xTo = Math.min(xAfter + size.width, map.width);
		int yTo = Math.min(yAfter + size.height, map.height);

		for (int x = xFrom; x < xTo; x++) {
			for (int y = yFrom; y < yTo; y++) {
				map.occupied[x][y] = entity;
			}
		}
	}

	/**
	 * Convenience overload that always turns the entity toward the destination.
	 */
	public void moveEntity(TileMap map, Entity entity, double x, double y) {
		this.moveEntity(map, entity, x, y, false);
	}

	/**
	 * Updates only the position and tracked entities. Occupancy, facing, moveCount, events and
	 * region stay as they were until a later moveEntity call.
	 */
	public void moveEntityPartial(Entity entity, double x, double y) {
		
		TrackedEntitiesService trackedEntitiesService = service.trackedEntitiesService;

		if (entity.mapSpatialComponent == null) {
			return;
		}

		double diffX = x - entity.mapSpatialComponent.position.x;
		double diffY = y - entity.mapSpatialComponent.position.y;

		trackedEntitiesService.updateTrackedEntityPositions(entity, diffX, diffY);

		entity.mapSpatialComponent.position.x = x;
		entity.mapSpatialComponent.position.y = y;
	}

	/**
	 * Clears the player's queued path, its on-screen highlight and any camera slide, then
	 * refreshes the field of view before recomputing visible entities.
	 */
	public void cancelPlayerPathing() {
		PlayerMovementService playerMovementService = service.playerMovementService;
		PlayerVisionService visionService = service.playerVisionService;
		HighlightPathService highlightPathService = service.highlightPathService;
		CameraSlideService cameraSlideService = service.cameraSlideService;
		
		playerMovementService.clearPath();
		highlightPathService.clearHighlightPath();
		cameraSlideService.cancel();

		visionService.refreshFieldOfView();
		visionService.refreshVisibleEntities();
	}
}
