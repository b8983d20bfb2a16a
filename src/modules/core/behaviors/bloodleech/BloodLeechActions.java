/*
 * Stateless SimpleAction instances for a blood-gathering creature: finding floor blood, collecting
 * it, choosing a tunnel spot near blood or the nest and digging there, building a single nest,
 * travelling back to it, and handing over collected blood. Each creature's progress lives in its
 * own behaviour data under the keys bloodTarget, bloodCollected, tunnelLocation, tunnelAmount and
 * wanderTracking. The one nest per map is stored in the map's sharedBehaviorData as "bloodNest",
 * so every creature on the map reads and builds the same colony. Actions return NotPerformed when
 * something they need is missing, which lets the calling rules fall through to other choices.
 */
package modules.core.behaviors.bloodleech;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapregion.MapRegionService;
import dot.pathfinding.PathFinderService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.Path;

import java.util.List;

public class BloodLeechActions {

	/**
	 * Picks the closest blood entity the creature can reach and stores it as "bloodTarget", or
	 * clears the key when there is none. The action reports Performed in both cases.
	 */
	public static SimpleAction SearchForBlood = new SimpleAction() {

		private static final long serialVersionUID = 4342298125424483095L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapRegionService mapRegionService = service.mapRegionService;
			CreatureComponent creatureComponent = entity.monsterComponent;
			if (creatureComponent == null)
				return ActionResult.NotPerformed;

			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;

			int lineOfSight = creatureComponent.monster.lineofsight;
			// The search radius of 8 matches the distance cut-off checked in the loop below.
			List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(entity.getMapPosition(), 8);
			TileMap map = service.activeMap;
			Entity closestBlood = null;
			double closestDistance = Double.MAX_VALUE;
			for (Entity nearbyEntity : nearbyEntities) {
				if (nearbyEntity.bloodComponent == null)
					continue;
				MapPosition position = nearbyEntity.getMapPosition();
				// Blood on a blocked tile, or on a tile occupied by some other entity, is ignored.
				// Blood under the creature itself stays eligible.
				if (map.isBlocked[position.x][position.y])
					continue;
				if (map.occupied[position.x][position.y] != null && map.occupied[position.x][position.y] != entity)
					continue;
				double distance = nearbyEntity.lineDistanceTo(entity);
				if (distance > 8) {
					continue;
				}
				// The comparison is strict, so when two pools are equally far the one earlier in
				// the list is kept.
				if (!(distance < closestDistance))
					continue;
				// Blood at distance 0, or any candidate while the creature is underground, ends
				// the search at once. Underground, this means the first eligible pool closer than
				// any kept so far wins, without a path check.
				if (distance == 0 || entity.mapSpatialComponent.isUnderGround) {
					closestDistance = distance;
					closestBlood = nearbyEntity;
					// no path check for blood already here or if underground
					break;
				}
				// fixme: a pathing service that is more efficient somehow?
				// or could have a multi-depth FindPath thing
				// or a cache thing
				Path canPath = service.pathFinderService.createPathCustomDistance(service.activeMap,
												    entity.getMapPosition(), nearbyEntity.getMapPosition(),
												    entity.getMapSize(), 7);
				// A candidate only counts if a path of at most 7 steps exists. Blood that is
				// within straight-line distance 8 but needs a longer path is skipped.
				if (canPath != null) {
					closestDistance = distance;
					closestBlood = nearbyEntity;
				}
			}
			if (closestBlood == null)
				mapBehaviorComponent.behaviorData.clear("bloodTarget");
			else
				mapBehaviorComponent.behaviorData.setEntity("bloodTarget", closestBlood);
			return ActionResult.Performed;
		}

	};

	/**
	 * Forgets the chosen tunnel spot, so a later selection action has to pick a new one.
	 */
	public static SimpleAction ClearTunnelLocation = new SimpleAction() {

		private static final long serialVersionUID = -7231619032582264984L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			behaviorData.clear("tunnelLocation");
			return ActionResult.Performed;
		}

	};

	/**
	 * Resets the dig counter that Tunnel increments.
	 */
	public static SimpleAction ClearTunnelTracking = new SimpleAction() {

		private static final long serialVersionUID = -1883272470664283890L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapRegionService mapRegionService = service.mapRegionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			behaviorData.setInt("tunnelAmount", 0);
			return ActionResult.Performed;
		}

	};

	/**
	 * Digs at the creature's current tile. The first call there creates a "tunnel_partial"
	 * feature, the second upgrades it to "tunnel_complete", and later calls leave a complete
	 * tunnel unchanged. Every call adds one to the creature's tunnelAmount.
	 */
	public static SimpleAction Tunnel = new SimpleAction() {

		private static final long serialVersionUID = 891473635508993027L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			EntityCreationService entityCreationService = service.entityCreationService;
			MapPosition position = entity.getMapPosition();
			Entity tunnelEntity = BloodLeechUtil.getTunnelAtLocation(service, position);
			if (tunnelEntity == null) {
				Feature tunnelFeature = Feature.get("tunnel_partial");
				tunnelEntity = entityCreationService.feature(tunnelFeature, position);
				entityPlacerService.placeSimpleEntity(tunnelEntity);
			} else if (tunnelEntity.featureComponent.feature.is("tunnel_partial")) {
				// Swapping the feature object alone does not change how it is drawn, so a renderer
				// is added for the new feature.
				tunnelEntity.featureComponent.feature = Feature.get("tunnel_complete");
				entityCreationService.addFeatureRenderer(tunnelEntity);
			}
			if (tunnelEntity.mapBehaviorComponent != null) {
				int count = tunnelEntity.mapBehaviorComponent.behaviorData.getInt("count", 0);
				// Digging lowers the tunnel's own "count" by 2 only when it is above 5. For
				// example, 8 becomes 6 and 6 becomes 4, while 5 or less is left alone.
				if (count > 5) {
					count -= 2;
					tunnelEntity.mapBehaviorComponent.behaviorData.setInt("count", count);
				}
			}
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			int tunnelAmount = behaviorData.getInt("tunnelAmount", 0);
			tunnelAmount++;
			behaviorData.setInt("tunnelAmount", tunnelAmount);
			return ActionResult.Performed;
		}

	};

	/**
	 * When standing on the target, this collects one unit per call and lowers the floor blood. It
	 * drops the target once the pool's level reaches 0 or less. Otherwise it moves along a path
	 * toward the pool and reports Performed whether or not the move succeeded.
	 */
	public static SimpleAction BloodChase = new SimpleAction() {

		private static final long serialVersionUID = -1749280862314208308L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			CreatureComponent creatureComponent = entity.monsterComponent;
			if (creatureComponent == null)
				return ActionResult.NotPerformed;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			Entity bloodTarget = behaviorData.getEntity("bloodTarget");
			if (bloodTarget == null)
				return ActionResult.NotPerformed;
			MapPosition bloodPosition = bloodTarget.getMapPosition();
			if (entity.getMapPosition().isEqualTo(bloodPosition)) {
				int bloodCollected = behaviorData.getInt("bloodCollected", 0);
				bloodCollected++;
				behaviorData.setInt("bloodCollected", bloodCollected);
				service.floorBloodService.decreaseBlood(bloodTarget);
				if (bloodTarget.bloodComponent.bloodLevel <= 0)
					behaviorData.clear("bloodTarget");
				return ActionResult.Performed;
			}
			service.movementService.tryFollowPath(service.activeMap, entity, bloodPosition, false);
			return ActionResult.Performed;
		}

	};

	/**
	 * Moves toward the stored tunnel spot. It does nothing when no spot has been chosen.
	 */
	public static SimpleAction MoveTowardsTunnelLocation = new SimpleAction() {

		private static final long serialVersionUID = -3180837962333573539L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapRegionService mapRegionService = service.mapRegionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			MapPosition tunnelLocation = behaviorData.getMapPosition("tunnelLocation");
			if (tunnelLocation == null)
				return ActionResult.NotPerformed;
			service.movementService.tryFollowPath(service.activeMap, entity, tunnelLocation, false);
			return ActionResult.Performed;
		}

	};

	/**
	 * Counts the wander budget down by one. It can go below zero, and a missing value starts from
	 * 0, so the first call stores -1.
	 */
	public static SimpleAction UpdateWanderTracker = new SimpleAction() {

		private static final long serialVersionUID = 923371691472130572L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			int wanderTracking = behaviorData.getInt("wanderTracking", 0);
			wanderTracking--;
			behaviorData.setInt("wanderTracking", wanderTracking);
			return ActionResult.Performed;
		}

	};

	/**
	 * Starts a new wander budget of a random number of turns between 10 and 18, which
	 * UpdateWanderTracker then counts down.
	 */
	public static SimpleAction ResetWanderTracking = new SimpleAction() {

		private static final long serialVersionUID = 923371691472130572L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			final int wanderTurns = Utils.randInt(10, 18);
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			behaviorData.setInt("wanderTracking", wanderTurns);
			return ActionResult.Performed;
		}

	};

	public static SimpleAction SelectTunnelLocation = new SimpleAction() {

		private static final long serialVersionUID = -3180837962333573539L;

		// A spot is valid only if it is walkable, lies within straight-line distance 7 of the
		// blood, and has a path of at most 7 steps to it for a 1x1 walker. A null spot is
		// rejected, which covers a failed random pick.
		private boolean isValidTunnelLocation(TileMap map, MapPosition tunnelLocation, MapPosition bloodLocation) {
			if (tunnelLocation == null)
				return false;
			if (!map.isWalkable(tunnelLocation.x, tunnelLocation.y))
				return false;
			final int maxTunnelDistanceFromBlood = 7;
			if (tunnelLocation.lineDistanceTo(bloodLocation) > maxTunnelDistanceFromBlood)
				return false;
			PathFinderService pathFinderService = GameContextService.serviceLocator.pathFinderService;
			Path path = pathFinderService.createPathCustomDistance(map, tunnelLocation, bloodLocation, new MapSize(1,1), maxTunnelDistanceFromBlood);
			if (path == null) return false;
			return true;
		}

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			TileMap map = service.activeMap;
			MapPosition location = entity.getMapPosition();
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			Entity bloodTarget = behaviorData.getEntity("bloodTarget");
			// A target that was removed or has dried up is dropped here, so the rules can go back
			// to searching.
			if (bloodTarget == null || bloodTarget.isRemoved || bloodTarget.getBloodLevel() == 0) {
				// blood target is no longer valid
				behaviorData.clear("bloodTarget");
				return ActionResult.NotPerformed;
			}
			MapPosition bloodLocation = bloodTarget.getMapPosition();
			// try to stay here
			if (isValidTunnelLocation(map, location, bloodLocation)) {
				behaviorData.setPosition("tunnelLocation", location);
				return ActionResult.Performed;
			}
			// Two single random tries follow: a spot near the blood with bounds 1 and 4, then a
			// tighter one with bounds 1 and 2. If both fail, no location is stored and the action
			// reports NotPerformed.
			MapPosition tunnelLocation = map.selectRandomNearbySpot(bloodLocation, 1, 4);
			if (isValidTunnelLocation(map, tunnelLocation, bloodLocation)) {
				behaviorData.setPosition("tunnelLocation", tunnelLocation);
				return ActionResult.Performed;
			}
			tunnelLocation = map.selectRandomNearbySpot(bloodLocation, 1, 2);
			if (isValidTunnelLocation(map, tunnelLocation, bloodLocation)) {
				behaviorData.setPosition("tunnelLocation", tunnelLocation);
				return ActionResult.Performed;
			}
			return ActionResult.NotPerformed;
		}

	};

	public static SimpleAction BuildNest = new SimpleAction() {

		private static final long serialVersionUID = -4079630910213380537L;

		// Checks the 2x2 block that starts at the position and extends toward +x and +y. For
		// example, (5,7) checks (5,7), (5,8), (6,7) and (6,8).
		private boolean isValidNestLocation(TileMap map, MapPosition position) {
			for (int x = position.x; x < position.x + 2; x++) {
				for (int y = position.y; y < position.y + 2; y++) {
					if (!map.isWalkable(x, y)) return false;
				}
			}
			return true;
		}

		// Only the first creature to succeed creates the nest. Once "bloodNest" is set in the
		// map's shared data, every later call reports Performed without changing anything.
		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			TileMap map = service.activeMap;
			EntityPlacerService entityPlacerService = service.entityPlacerService;
			EntityCreationService entityCreationService = service.entityCreationService;

			MapPosition position = entity.getMapPosition();
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) return ActionResult.NotPerformed;
			final BehaviorData sharedBehaviorData = map.sharedBehaviorData;
			Entity bloodNestEntity = sharedBehaviorData.getEntity("bloodNest");
			if (bloodNestEntity != null) {
				// our colony already exists
				return ActionResult.Performed;
			}

			// the nest needs a walkable 2x2 area, cleared of blood and bones
			position = entity.getMapPosition();
			if (!isValidNestLocation(map, position)) {
				return ActionResult.NotPerformed;
			}

			// The builder's carried blood count is cleared when it founds the nest.
			mapBehaviorComponent.behaviorData.clear("bloodCollected");

			for (int x = position.x; x < position.x + 2; x++) {
				for (int y = position.y; y < position.y + 2; y++) {
					// The whole 2x2 footprint is cleared of blood and bones before the cocoon is
					// placed.
					entityPlacerService.removeBloodAndBones(x, y);
				}
			}

			Monster bloodNestCreature = MonsterBank.instance.get("blood_cocoon");
			bloodNestEntity = entityCreationService.monster(bloodNestCreature, position, null);
			entityPlacerService.placeSimpleEntity(bloodNestEntity);
			// Storing the new cocoon in shared data makes it the target for every creature's
			// colony actions on this map.
			sharedBehaviorData.setEntity("bloodNest", bloodNestEntity);
			return ActionResult.Performed;
		}

	};

	public static SimpleAction SelectColonyTunnelLocation = new SimpleAction() {

		private static final long serialVersionUID = 2973968654971091384L;

		// The spot is measured against the nest position for the distance limit of 7. The path
		// check, however, runs from the spot to the free tile next to the nest that is nearest the
		// creature, uses the creature's own size, and is limited to 7 steps.
		private boolean isValidTunnelLocation(TileMap map, MapPosition tunnelLocation, Entity creature, Entity nest, MapPosition destinationLocation) {
			if (tunnelLocation == null)
				return false;
			if (!map.isWalkable(tunnelLocation.x, tunnelLocation.y))
				return false;

			final int maxTunnelDistanceFromDestination = 7;
			if (tunnelLocation.lineDistanceTo(destinationLocation) > maxTunnelDistanceFromDestination)
				return false;
			PathFinderService pathFinderService = GameContextService.serviceLocator.pathFinderService;

			MapPosition closestEdgeTile = MapUtil.getClosestNearbyTile(map, creature, nest, false, false);

			Path path = pathFinderService.createPathCustomDistance(map, tunnelLocation, closestEdgeTile, creature.getMapSize(), maxTunnelDistanceFromDestination);

			if (path == null) return false;
			return true;
		}

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			TileMap map = service.activeMap;

			MapPosition location = entity.getMapPosition();
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) return ActionResult.NotPerformed;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			final BehaviorData sharedBehaviorData = map.sharedBehaviorData;

			// use our nest as the consideration
			Entity bloodNest = sharedBehaviorData.getEntity("bloodNest");

			if (bloodNest == null) {
				// no nest to tunnel towards
				return ActionResult.NotPerformed;
			}

			MapPosition nestLocation = bloodNest.getMapPosition();

			// Only one random spot near the nest is tried, so on failure the calling rules have to
			// retry on a later turn.
			MapPosition tunnelLocation = map.selectRandomNearbySpot(nestLocation, 1, 4);
			if (isValidTunnelLocation(map, tunnelLocation, entity, bloodNest, nestLocation)) {
				behaviorData.setPosition("tunnelLocation", tunnelLocation);
				return ActionResult.Performed;
			}

			return ActionResult.NotPerformed;
		}

	};

	public static SimpleAction MoveTowardsColonyAboveGround = new SimpleAction() {

		private static final long serialVersionUID = -2706590742219347087L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapRegionService mapRegionService = service.mapRegionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData sharedBehaviorData = service.activeMap.sharedBehaviorData;
			Entity nestEntity = sharedBehaviorData.getEntity("bloodNest");
			if (nestEntity == null) {
				// no nest to move towards
				return ActionResult.NotPerformed;
			}
			// The goal is the tile beside the nest nearest to the creature, because the nest tile
			// itself is occupied. Unlike BloodChase, this reports NotPerformed when the move
			// fails.
			MapPosition closestEdgeTile = MapUtil.getClosestNearbyTile(service.activeMap, entity, nestEntity, false, false);
			// try to keep following path, just with new goal if its possible
			boolean success = service.movementService.tryFollowPath(service.activeMap, entity, closestEdgeTile, false);
			if (success) return ActionResult.Performed;
			return ActionResult.NotPerformed;
		}

	};

	// steps one tile straight towards the nest, without pathfinding
	public static SimpleAction MoveTowardsColonyUnderground = new SimpleAction() {

		private static final long serialVersionUID = -3664726927827400525L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapRegionService mapRegionService = service.mapRegionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData sharedBehaviorData = service.activeMap.sharedBehaviorData;
			Entity nestEntity = sharedBehaviorData.getEntity("bloodNest");
			if (nestEntity == null) {
				// no nest to move towards
				return ActionResult.NotPerformed;
			}
			MapPosition nestPosition = nestEntity.getMapPosition();
			MapPosition entityPosition = entity.getMapPosition();
			// directionToSimple gives a single step direction toward the nest. The result of
			// moveEntity is ignored, so the action always reports Performed once a nest exists.
			Direction moveDirection = entityPosition.directionToSimple(nestPosition.x, nestPosition.y);

			MapPosition goalTile = entityPosition.shift(moveDirection.xOffset, moveDirection.yOffset);
			service.movementService.moveEntity(service.activeMap, entity, goalTile.x, goalTile.y);
			return ActionResult.Performed;
		}

	};

	/**
	 * Hands over one unit of carried blood per call and reports NotPerformed when none is left, so
	 * a repeating rule empties the load step by step. For example, carrying 3 takes three calls,
	 * after which the nest's "blood" count and its total life have each grown by 3.
	 */
	public static SimpleAction DropOffBlood = new SimpleAction() {

		private static final long serialVersionUID = -5202212422698850043L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapRegionService mapRegionService = service.mapRegionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null)
				return ActionResult.NotPerformed;
			BehaviorData sharedBehaviorData = service.activeMap.sharedBehaviorData;
			Entity nestEntity = sharedBehaviorData.getEntity("bloodNest");
			if (nestEntity == null) {
				// no nest at all
				return ActionResult.NotPerformed;
			}
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			int bloodCollected = behaviorData.getInt("bloodCollected", 0);
			if (bloodCollected <= 0)	return ActionResult.NotPerformed;
			bloodCollected--;
			behaviorData.setInt("bloodCollected", bloodCollected);

			// Deliveries are tallied in the nest's own behaviour data under "blood", separate from
			// the creature's bloodCollected.
			BehaviorData nestBehaviorData = nestEntity.mapBehaviorComponent.behaviorData;
			int nestBlood = nestBehaviorData.getInt("blood", 0);
			nestBlood++;
			nestBehaviorData.setInt("blood", nestBlood);

			// the nest grows by one life point for each blood delivered
			int totalLife = nestEntity.lifeComponent.getTotalLife();
			nestEntity.lifeComponent.setTotalLife(totalLife + 1);
			// The heal of 1 matches the added point of total life, so the nest's missing life
			// stays the same as before the delivery.
			nestEntity.lifeComponent.heal(1);
			return ActionResult.Performed;
		}

	};



}
