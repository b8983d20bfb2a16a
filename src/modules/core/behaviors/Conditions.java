/*
 * Defines a library of reusable EntityCondition predicates that behaviour rules test against one
 * entity and the shared GameContextService. Some are ready-made constant instances. Others are
 * factory methods that capture a key, threshold or range into a new condition. Most read one of
 * the entity's components (line of sight, behaviour data, stats, life, trap, feature) or query the
 * map region service for nearby entities, and many return false when a component or value they
 * need is absent. The vision-based checks all start from getClosestVisibleEnemy, so they judge
 * only the single enemy that method returns. The conditions keep no state beyond their captured
 * parameters, and or() combines two of them.
 */
package modules.core.behaviors;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.behavior.BehaviorUtil;
import dot.behavior.rules.EntityCondition;
import dot.data.DefinedStatModifiers;
import dot.data.dates.WorldTime;
import dot.data.dynamicvalues.DynamicValue;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.LifeComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.TrapComponent;
import dot.lineofsight.component.LineOfSightComponent;
import dot.mapregion.MapRegionService;
import dot.player.PlayerExperienceService;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class Conditions {

	/**
	 * True only when the entity's feature matches the "spirit_fire_small" key through feature.is;
	 * entities without a feature component always give false.
	 */
	public static EntityCondition SpiritFireIsLow = new EntityCondition() {
		private static final long serialVersionUID = -8738497057825484054L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			FeatureComponent feature = entity.featureComponent;
			if (feature == null) {
				return false;
			}
			if (feature.feature.is("spirit_fire_small")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Same check as SpiritFireIsLow, but for the "fire_small" key.
	 */
	public static EntityCondition FireIsLow = new EntityCondition() {
		private static final long serialVersionUID = -241267606504912727L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			FeatureComponent feature = entity.featureComponent;
			if (feature == null) {
				return false;
			}
			if (feature.feature.is("fire_small")) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Reads the summed "IsPeaceful" stat, so any positive total counts and a total of 0 or below
	 * means not peaceful; expects a stats component to be present.
	 */
	public static EntityCondition Peaceful = new EntityCondition() {
		private static final long serialVersionUID = -7369103147823080926L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			double isPeaceful = entity.statsComponent.getTotal("IsPeaceful");
			if (isPeaceful > 0) {
				return true;
			}
			return false;
		}
	};

	/**
	 * True whenever getClosestVisibleEnemy returns any enemy; the line-of-sight component is used
	 * without a null check, so it must exist.
	 */
	public static EntityCondition SeeEnemy = new EntityCondition() {
		private static final long serialVersionUID = -241267606504912727L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
			if (closestEnemy == null) {
				return false;
			}
			return true;
		}
	};

	/**
	 * Reports the trap's isSprung flag; entities that are not traps always give false.
	 */
	public static EntityCondition IsTriggered = new EntityCondition() {
		private static final long serialVersionUID = -7369103147823080926L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			TrapComponent trapComponent = entity.trapComponent;
			if (trapComponent == null) {
				return false;
			}
			return trapComponent.isSprung;
		}
	};

	/**
	 * Only the closest visible enemy is inspected, so if another enemy is nearer than the player,
	 * the result is false even when the player is visible.
	 */
	public static EntityCondition SeePlayer = new EntityCondition() {
		private static final long serialVersionUID = -7369103147823080926L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity closestVisibleEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
			if (closestVisibleEnemy == null) {
				return false;
			}
			return closestVisibleEnemy.isPlayer();
		}
	};

	/**
	 * The exact negation of SeeEnemy for the same entity and service.
	 */
	public static EntityCondition DontSeeEnemy = new EntityCondition() {
		private static final long serialVersionUID = 7086799703905115662L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			return entity.lineOfSightComponent.getClosestVisibleEnemy(service) == null;
		}
	};

	/**
	 * With no recorded chase target this returns true, so it fails only when a remembered target
	 * is no longer alive.
	 */
	public static EntityCondition MostRecentChasedEnemyIsAlive = new EntityCondition() {
		private static final long serialVersionUID = -1072582884634271906L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity mostRecentChasedEnemy = entity.mapBehaviorComponent.getMostRecentChasedEnemy();
			if (mostRecentChasedEnemy == null) {
				return true;
			}
			return mostRecentChasedEnemy.isAlive();
		}
	};

	/**
	 * Any value in lastAttackedFrom counts as having been attacked, and the result stays true for
	 * as long as that field stays set.
	 */
	public static EntityCondition EnemyAttackedUs = new EntityCondition() {
		private static final long serialVersionUID = -2612503156087582351L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			LineOfSightComponent lineOfSight = entity.lineOfSightComponent;
			if (lineOfSight.lastAttackedFrom == null) {
				return false;
			}
			return true;
		}
	};

	/**
	 * A total Range of 1 or less counts as melee; e.g. Range 1.0 gives false and Range 2.0 gives
	 * true.
	 */
	public static EntityCondition HaveRangedBasicAttack = new EntityCondition() {
		private static final long serialVersionUID = -8688967847189436374L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			if (entity.statsComponent.getTotal(DefinedStatModifiers.Range) <= 1) {
				return false;
			}
			return true;
		}
	};

	/**
	 * Decides whether to keep closing in on the closest visible enemy. With no positive
	 * "preferredDistance" in the behaviour data it always chases. Otherwise it chases only while
	 * the enemy is more than one tile beyond that distance: with a preference of 4, an enemy at
	 * 5.5 gives true (5.5 > 5), while one at 5 gives false.
	 */
	public static EntityCondition ChaseIsWithinPreferenceRange = new EntityCondition() {
		private static final long serialVersionUID = 6013453435130181546L;

		@Override
		public boolean test(Entity entity, GameContextService service) {

			Entity closestVisibleEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
			if (closestVisibleEnemy == null) {
				return false;
			}
			double preferredDistance = entity.mapBehaviorComponent.behaviorData.getDouble("preferredDistance", 0);
			if (preferredDistance <= 0) {
				return true;
			}

			if (entity.lineDistanceTo(closestVisibleEnemy) > preferredDistance + 1) {

				return true;
			}
			return false;
		}
	};

	/**
	 * Signals that the closest visible enemy is too close, and applies only when that enemy is the
	 * player. Worked case with preferredDistance 4: a player with Range 1 at distance 3 gives
	 * true, at distance 4.5 gives false, and a player with Range 5 gives false at any distance.
	 * Because the range test comes first, a preference of 0 together with an enemy Range of 0
	 * still reaches the zero guard below.
	 */
	public static EntityCondition EnemyTooCloseForPreference = new EntityCondition() {
		private static final long serialVersionUID = 8203596536466162297L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity closestVisibleEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);

			if (closestVisibleEnemy == null) {
				return false;
			}
			
			if (!closestVisibleEnemy.isPlayer()) {
			    return false;
			}
			
			double preferredDistance = entity.mapBehaviorComponent.behaviorData.getDouble("preferredDistance", 0);
			double enemyRange = closestVisibleEnemy.statsComponent.getTotal(DefinedStatModifiers.Range);
			if (enemyRange > preferredDistance) {
			    return false;
			}

			if (preferredDistance <= 0) {
			    return false; // we don't have a preferred distance
			}

			if (entity.lineDistanceTo(closestVisibleEnemy) > preferredDistance) {
			    return false;
			}
			
			return true;
			
		}
	};

	/**
	 * True only when the closest visible enemy is within one tile and is itself melee (Range 1 or
	 * less); e.g. an adjacent enemy with Range 3 gives false.
	 */
	public static EntityCondition EnemyTooCloseForRanger = new EntityCondition() {
		private static final long serialVersionUID = 8818006773034522916L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity closestVisibleEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);

			if (closestVisibleEnemy == null) {
				return false;
			}
			
			if (entity.lineDistanceTo(closestVisibleEnemy) > 1) {
			    return false;
			}
			
			if (closestVisibleEnemy.statsComponent.getTotal(DefinedStatModifiers.Range) > 1) {
			    return false;
			}
			
			return true;
			
		}
	};

	/**
	 * Asks BehaviorUtil.getBackAwayTiles for retreat tiles away from the closest visible enemy on
	 * the active map; any non-empty list counts as room to back up.
	 */
	public static EntityCondition RoomToBackUp = new EntityCondition() {
		private static final long serialVersionUID = 7834744104222281023L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity target = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
			if (target == null) {
				return false;
			}
			ArrayList<MapPosition> backAwayTiles = BehaviorUtil.getBackAwayTiles(entity, target, service.activeMap);

			if (backAwayTiles.size() > 0) {
				return true;
			}
			return false;
		}
	};

	public static EntityCondition InAttackRange = new EntityCondition() {
		private static final long serialVersionUID = 6013453435130181546L;

		@Override
		public boolean test(Entity entity, GameContextService service) {

			// With no visible enemy there is nothing to be in range of, so the cached distance
			// below is never consulted.
			if (entity.lineOfSightComponent.getClosestVisibleEnemy(service) == null) {
				return false;
			}
			// Range plus 0.42 with a strict less-than: for Range 1 the limit is 1.42, so an enemy
			// at 1.4 is in range and one at 1.5 is not; for Range 3 the limit is 3.42.
			double range = entity.statsComponent.getTotal(DefinedStatModifiers.Range) + 0.42;
			// Uses the distance stored on the line-of-sight component instead of recomputing it
			// from the enemy entity.
			double enemyDistance = entity.lineOfSightComponent.closestEntityDistance_tiles;
			return enemyDistance < range;
		}
	};

	/**
	 * Ends the hunt either on standing at huntTile or once huntTime reaches maxHuntTime; e.g.
	 * huntTime 10 with maxHuntTime 10 counts as timed out. A null huntTile skips the first test,
	 * and the monster component must be present.
	 */
	public static EntityCondition HuntTimedOut = new EntityCondition() {
		private static final long serialVersionUID = 8203596536466162297L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			if (entity.monsterComponent.huntTile != null
					&& entity.monsterComponent.huntTile.isEqualTo(entity.getMapPosition())) {
				return true;
			}
			return entity.monsterComponent.huntTime >= entity.monsterComponent.maxHuntTime;
		}
	};

	/**
	 * True while monsterComponent.useAbility holds any value; requires a monster component.
	 */
	public static EntityCondition CanUseAbility = new EntityCondition() {
		private static final long serialVersionUID = -72126218720418993L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			return entity.monsterComponent.useAbility != null;
		}
	};

	/**
	 * Tests the active map's door flag at the entity's own tile coordinates.
	 */
	public static EntityCondition InDoor = new EntityCondition() {

		private static final long serialVersionUID = 1670130030271818432L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapPosition position = entity.getMapPosition();
			TileMap map = service.activeMap;
			if (map.isDoor(position.x, position.y)) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Uses the integer tile distance from MapPosition.lineDistanceTo, so the same tile (0) and a
	 * neighbouring tile (1) both count; unlike PlayerBesideUs, it does not check stealth.
	 */
	public static EntityCondition PlayerIsAdjacent = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapPosition playerPosition = service.player.getMapPosition();
			int distance = entity.getMapPosition().lineDistanceTo(playerPosition);
			if (distance <= 1) {
				return true;
			}
			return false;
		}
	};

	/**
	 * True only if the entity has a death component whose item list is non-empty.
	 */
	public static EntityCondition HasItems = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			DeathComponent deathComponent = entity.deathComponent;
			if (deathComponent == null) {
				return false;
			}

			if (deathComponent.items.items.isEmpty()) {
				return false;
			}

			return true;
		}
	};

	public static EntityCondition AlliesNearby = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {

			// Gathers entities within radius 1 from the region service and keeps other monsters
			// that share this entity's alignment, compared with ==. The final anyMatch applies the
			// limit again through lineDistanceTo, so only entities within one tile by that measure
			// count, whatever the region lookup returned. The entity's own alignment component is
			// dereferenced once any candidate passes the earlier filters.
			boolean nearbyAllies = service.mapRegionService
					.getNearbyEntities(entity.getMapPosition(), 1)
					.stream()
					.filter(x -> x.monsterComponent != null) // allies are monsters
					.filter(x -> x.alignmentComponent != null)
					.filter(x -> (entity.Id != x.Id)) // not myself
					.filter(x -> x.alignmentComponent.alignment == entity.alignmentComponent.alignment) // is
																										// same
																										// alignment
					.anyMatch(x -> x.lineDistanceTo(entity) <= 1);
			return nearbyAllies;
		}
	};

	/**
	 * Requires a distance of exactly 1.0, so an enemy at 0 or at 1.5 both give false.
	 */
	public static EntityCondition EnemyBesideUs = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);

			if (closestEnemy == null) {
				return false;
			}
			if (entity.lineDistanceTo(closestEnemy) == 1.0) {
				return true;
			}

			return false;
		}
	};

	/**
	 * Two independent sources can enable fleeing: the integer "isFleeing" entry in behaviour data
	 * (default 0) or the summed "IsFleeing" stat. The data flag is checked first, and the stat is
	 * read only when the flag is not positive.
	 */
	public static EntityCondition IsFleeEnable = new EntityCondition() {
		private static final long serialVersionUID = -7369103147823080926L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) {
				return false;
			}
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			int isFleeingFlag = behaviorData.getInt("isFleeing", 0);
			if (isFleeingFlag > 0) {
				return true;
			}

			double isFleeing = entity.statsComponent.getTotal("IsFleeing");
			if (isFleeing > 0) {
				return true;
			}

			return false;
		}
	};
	/**
	 * Delegates entirely to BehaviorUtil.IsAggressive.
	 */
	public static EntityCondition IsAggressive = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			return (BehaviorUtil.IsAggressive(entity));
		}
	};

	/**
	 * The factory captures key and value. A missing behaviour component or a missing key gives
	 * false. Because value is a primitive int, count is unboxed before the != test, so this is a
	 * numeric comparison and not an identity check.
	 */
	public static EntityCondition equal(String key, int value) {
		return (entity, service) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) {
				return false;
			}
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			Integer count = behaviorData.getInt(key);
			if (count == null) {
				return false;
			}

			if (count != value) {
				return false;
			} else {
				return true;
			}
		};
	}

	/**
	 * Same lookup as equal, passing when the stored number is at least value; with value 3, stored
	 * 3 or 5 passes and stored 2 fails.
	 */
	public static EntityCondition equalOrGreater(String key, int value) {
		return new EntityCondition() {
			private static final long serialVersionUID = -192903794293087965L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				if (mapBehaviorComponent == null) {
					return false;
				}
				BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
				Integer count = behaviorData.getInt(key);
				if (count == null) {
					return false;
				}

				if (count < value) {
					return false;
				} else {
					return true;
				}
			}
		};
	}

	/**
	 * Passes when the stored number is at most value; with value 3, stored 3 passes and stored 4
	 * fails.
	 */
	public static EntityCondition equalOrLess(String key, int value) {
		return (entity, service) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) {
				return false;
			}
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			Integer count = behaviorData.getInt(key);
			if (count == null) {
				return false;
			}

			if (count > value) {
				return false;
			} else {
				return true;
			}
		};
	}

	/**
	 * Strictly below the threshold, so an actual percent exactly equal to it gives false; the
	 * threshold must use the same scale that getLifePercent returns.
	 */
	public static EntityCondition lessThanLifePercent(double lifePercent) {
		return new EntityCondition() {
			private static final long serialVersionUID = 2310131484824927479L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				LifeComponent lifeComponent = entity.lifeComponent;
				if (lifeComponent == null) {
					return false;
				}

				double lifePercentActual = lifeComponent.getLifePercent();
				if (lifePercentActual < lifePercent) {
					return true;
				}
				return false;
			}

		};
	}

	/**
	 * The complement of lessThanLifePercent for entities that have a life component, so the two
	 * together cover every such entity; both give false when there is no life component.
	 */
	public static EntityCondition equalOrGreaterLifePercent(double lifePercent) {
		return new EntityCondition() {
			private static final long serialVersionUID = -192903794293087965L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				LifeComponent lifeComponent = entity.lifeComponent;
				if (lifeComponent == null) {
					return false;
				}

				double lifePercentActual = lifeComponent.getLifePercent();
				if (lifePercentActual >= lifePercent) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Compares two entries of the same behaviour data, and both must be present; e.g. key=4 and
	 * compare=4 gives true, while key=3 and compare=4 gives false.
	 */
	public static EntityCondition equalOrGreater(String key, String compare) {
		return new EntityCondition() {
			private static final long serialVersionUID = 6188588519446284504L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				if (mapBehaviorComponent == null) {
					return false;
				}

				BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
				Integer count = behaviorData.getInt(key);
				if (count == null) {
					return false;
				}

				Integer countCompare = behaviorData.getInt(compare);
				if (countCompare == null) {
					return false;
				}

				if (count < countCompare) {
					return false;
				} else {
					return true;
				}
			}
		};
	}

	/**
	 * Any positive total for the named stat counts; a missing stats component gives false.
	 */
	public static EntityCondition hasStat(String stat) {
		return new EntityCondition() {
			private static final long serialVersionUID = 6188588519446284504L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				StatsComponent statsComponent = entity.statsComponent;
				if (statsComponent == null) {
					return false;
				}
				return statsComponent.getTotal(stat) > 0;
			}
		};
	}

	/**
	 * Evaluation short-circuits: condition2 runs only when condition1 fails, so any side effects
	 * or exceptions in it happen only in that case.
	 */
	public static EntityCondition or(EntityCondition condition1, EntityCondition condition2) {
		return new EntityCondition() {
			private static final long serialVersionUID = 6188588519446284504L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				return condition1.test(entity, service) || condition2.test(entity, service);
			}
		};
	}

	public static EntityCondition NextToLoot = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapPosition myPosition = entity.getMapPosition();
			// Loot means an entity that has containsLootComponent and a feature matching "loot".
			// The search uses radius 1 and then rechecks distance through the loot entity's
			// mapSpatialComponent, which must therefore exist.
			boolean nearby = service.mapRegionService
					.getNearbyEntities(myPosition, 1)
					.stream()
					.filter(x -> x.containsLootComponent != null)
					.filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature.is("loot"))
					.anyMatch(x -> x.mapSpatialComponent.lineDistanceTo(myPosition.x, myPosition.y) <= 1);
			return nearby;
		}
	};

	public static EntityCondition SeeLoot = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapPosition myPosition = entity.getMapPosition();
			int viewDistance = entity.lineOfSightComponent.viewDistance_tiles;
			// Same loot filter as NextToLoot, with viewDistance_tiles as both the search radius
			// and the distance limit; only distance is tested here, not a sight line.
			boolean nearby = service.mapRegionService
					.getNearbyEntities(myPosition, viewDistance)
					.stream()
					.filter(x -> x.containsLootComponent != null)
					.filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature.is("loot"))
					.anyMatch(x -> x.mapSpatialComponent.lineDistanceTo(myPosition.x, myPosition.y) <= viewDistance);
			return nearby;
		}
	};

	/**
	 * Returns nearbyFlag from the behaviour component instead of computing visibility here; the
	 * behaviour component must exist.
	 */
	public static EntityCondition VisibleToPlayer = new EntityCondition() {
		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			return entity.mapBehaviorComponent.nearbyFlag;
		}
	};

	/**
	 * Inclusive limit: the closest visible enemy must be at distance ≤ distance, which gives the
	 * same result as SeeEnemy(int) for the same argument.
	 */
	public static EntityCondition EnemyNearby(int distance) {
		return new EntityCondition() {

			private static final long serialVersionUID = -8595658613551375126L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);

				if (closestEnemy == null) {
					return false;
				}
				if (entity.lineDistanceTo(closestEnemy) <= distance) {
					return true;
				}

				return false;
			}
		};

	}

	/**
	 * With distance 5, an enemy at 5 gives true and one at 5.1 gives false.
	 */
	public static EntityCondition SeeEnemy(int distance) {
		return new EntityCondition() {
			private static final long serialVersionUID = -241267606504912727L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
				if (closestEnemy == null) {
					return false;
				}
				if (entity.lineDistanceTo(closestEnemy) > distance) {
					return false;
				}

				return true;
			}
		};
	}

	/**
	 * Ignores the entity and depends only on global state: the player's lastGainedWisdom timestamp
	 * and the hours worldTime reports since then. The boundary is inclusive: with hours 2, exactly
	 * 2 hours passed still gives true, and 2.5 gives false.
	 */
	public static EntityCondition recentlyGainedWisdom(double hours) {
		return (entity, service) -> {
			PlayerExperienceService playerExperienceService = service.playerExperienceService;
			WorldTime worldTime = service.worldTime;
			long lastWisdomGain = playerExperienceService.lastGainedWisdom;
			double passedHours = worldTime.getPassedHours(lastWisdomGain);
			if (passedHours > hours) {
				// if it's been more than hours, then we haven't recently gained wisdom
				return false;
			}
			return true;
		};
	}

	/**
	 * Also ignores the entity; it scans the player vision service's visibleEntities for any entity
	 * with a feature component that matches featureKey through isFeature.
	 */
	public static EntityCondition featureVisible(String featureKey) {
		return (entity, service) -> {
			PlayerVisionService playerVisionService = service.playerVisionService;
			return playerVisionService.visibleEntities
					.stream()
					.filter(x -> x.featureComponent != null)
					.anyMatch(x -> x.isFeature(featureKey));
		};
	}

	/**
	 * Unlike PlayerIsAdjacent, this uses the entity's own lineDistanceTo and returns false
	 * whenever the player's IsStealth total is positive, even when the player is adjacent.
	 */
	public static EntityCondition PlayerBesideUs = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			Entity player = service.player;
			if (entity.lineDistanceTo(player) > 1) {
				return false;
			}

			double isStealth = player.statsComponent.getTotal(DefinedStatModifiers.IsStealth);
			if (isStealth > 0) {
				return false;
			}
			return true;
		}
	};

	/**
	 * Strictly greater: current life 10 against a threshold of 10 gives false.
	 */
	public static EntityCondition moreThanLife(int life) {
		return new EntityCondition() {

			private static final long serialVersionUID = 2310131484824927479L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				LifeComponent lifeComponent = entity.lifeComponent;
				if (lifeComponent == null) {
					return false;
				}

				if (lifeComponent.getLife() > life) {
					return true;
				}

				return false;
			}

		};
	}

	/**
	 * Strictly less: current life 10 against a threshold of 10 gives false, and 9 gives true.
	 */
	public static EntityCondition lessThanLife(int life) {
		return new EntityCondition() {

			private static final long serialVersionUID = 2310131484824927479L;

			@Override
			public boolean test(Entity entity, GameContextService service) {
				LifeComponent lifeComponent = entity.lifeComponent;
				if (lifeComponent == null) {
					return false;
				}

				if (lifeComponent.getLife() < life) {
					return true;
				}

				return false;
			}

		};
	}

	public static EntityCondition AlliesInViewRange = new EntityCondition() {

		private static final long serialVersionUID = -1L;

		@Override
		public boolean test(Entity entity, GameContextService service) {

			// Same ally filter as AlliesNearby, but both the search radius and the distance limit
			// come from the entity's viewDistance_tiles.
			int viewDistance = entity.lineOfSightComponent.viewDistance_tiles;
			boolean nearbyAllies = service.mapRegionService
					.getNearbyEntities(entity.getMapPosition(), viewDistance)
					.stream()
					.filter(x -> x.monsterComponent != null) // allies are monsters
					.filter(x -> x.alignmentComponent != null)
					.filter(x -> (entity.Id != x.Id)) // not myself
					.filter(x -> x.alignmentComponent.alignment == entity.alignmentComponent.alignment) // is
																										// same
																										// alignment
					.anyMatch(x -> x.lineDistanceTo(entity) <= viewDistance);
			return nearbyAllies;
		}
	};

	public static EntityCondition IsPlayerFocused = new EntityCondition() {

		private static final long serialVersionUID = -1L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			// An entity without a behaviour component gives false even if its IsPlayerFocused stat
			// is positive.
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) {
				return false;
			}

			double isPlayerFocused = entity.statsComponent.getTotal(DefinedStatModifiers.IsPlayerFocused);
			if (isPlayerFocused > 0) {
				return true;
			}
			return false;
		}
	};

	public static EntityCondition equal(String key, DynamicValue valueType) {
		return (entity, service) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) {
				return false;
			}
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			Integer count = behaviorData.getInt(key);
			if (count == null) {
				return false;
			}
			// The DynamicValue is resolved against the service each time the condition is tested
			// and is then cast to int before comparison.
			int compare = (int) DynamicValue.getValue(valueType, service);
			if (count != compare) {
				return false;
			} else {
				return true;
			}
		};
	}

	public static EntityCondition AlliesNearbyArea = new EntityCondition() {

		private static final long serialVersionUID = -8595658613551375126L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			// Same ally search as AlliesNearby, with a fixed radius of 16 tiles.
			boolean nearbyAllies = service.mapRegionService
					.getNearbyEntities(entity.getMapPosition(), 16)
					.stream()
					.filter(x -> x.monsterComponent != null) // allies are monsters
					.filter(x -> x.alignmentComponent != null)
					.filter(x -> (entity.Id != x.Id)) // not myself
					.filter(x -> x.alignmentComponent.alignment == entity.alignmentComponent.alignment) // is
																										// same
																										// alignment
					.anyMatch(x -> x.lineDistanceTo(entity) <= 16);
			return nearbyAllies;
		}
	};

	public static EntityCondition hasData(String key) {
		return (entity, service) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) {
				return false;
			}

			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;

			// Tests only whether the key is present; the stored value itself is not compared.
			return behaviorData.hasValue(key);

		};
	}

	public static EntityCondition AnyoneNearby(int range) {
		return (entity, service) -> {
			// Counts any other monster or the player within range, as long as it has an alignment
			// component, whatever that alignment is.
			boolean isNearby = service.mapRegionService
					.getNearbyEntities(entity.getMapPosition(), range)
					.stream()
					.filter(x -> x.monsterComponent != null || x.playerComponent != null) // monsters or the player
					.filter(x -> x.alignmentComponent != null)
					.filter(x -> (entity.Id != x.Id)) // not myself
					.anyMatch(x -> x.lineDistanceTo(entity) <= range);
			return isNearby;
		};
	}

	public static EntityCondition AlliesInRange(int range) {
		return (entity, service) -> {

			// The parameterised form of AlliesNearby: same-alignment monsters other than this
			// entity within range tiles.
			boolean nearbyAllies = service.mapRegionService
					.getNearbyEntities(entity.getMapPosition(), range)
					.stream()
					.filter(x -> x.monsterComponent != null) // allies are monsters
					.filter(x -> x.alignmentComponent != null)
					.filter(x -> (entity.Id != x.Id)) // not myself
					.filter(x -> x.alignmentComponent.alignment == entity.alignmentComponent.alignment) // is
																										// same
																										// alignment
					.anyMatch(x -> x.lineDistanceTo(entity) <= range);
			return nearbyAllies;
		};
	}

	public static EntityCondition followingPlayer() {
		return (entity, service) -> {
			// Delegates to the entity's isPlayerFollower.
			return entity.isPlayerFollower();
		};
	}

	public static EntityCondition StandingOnFire = new EntityCondition() {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapRegionService regionService = service.mapRegionService;
			MapPosition position = entity.getMapPosition();
			// Looks only at entities at exactly the same position; any feature tagged "fire"
			// counts, and a missing feature component or feature is skipped instead of
			// dereferenced.
			boolean onFire = regionService.getEntitiesAtPosition(position)
					.stream()
					.filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature != null)
					.anyMatch(x -> x.featureComponent.feature.hasTag("fire"));
			return onFire;
		}

	};

	public static EntityCondition CanBurrow = new EntityCondition() {
		/*
		 * Condition checks if this entity can burrow underground.
		 * Criteria: it has a MapSpatialComponent that does not have cannotBurrow = true
		 */
		private static final long serialVersionUID = 5241096624771030814L;

		@Override
		public boolean test(Entity entity, GameContextService service) {
			MapSpatialComponent spatial = entity.mapSpatialComponent;
			return spatial != null && !spatial.cannotBurrow;
		}
	};
}
