/*
 * Provides creature behavior steps: most static members are SimpleAction fields or factories, plus
 * one EntityCondition, each taking the acting entity and the shared GameContextService and
 * returning NotPerformed, Performed or PerformedAndTurnEnded. Movement actions choose a tile from
 * the closest visible enemy, the player, a hunt tile or a stored wander goal, then step or path
 * there, and several finish through moveWaitCheck. The actions keep no per-entity state of their
 * own and pass results through the entity's components; for example, SelectHuntTarget sets the
 * hunt tile that Hunt follows, and CheckNearbyAllies stores the Id that MoveTowardsEntity reads.
 * Others toggle stealth, ground level and tile flags, shrink fires, fire traps, take loot or open
 * dialog.
 */
package modules.core.behaviors;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.behavior.BehaviorUtil.getBackAwayTiles;
import static dot.behavior.BehaviorUtil.getFurthestBackAwayTile;
import static dot.behavior.BehaviorUtil.selectWanderGoal;
import static dalrovel.Utils.listHasItems;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.behavior.BehaviorUtil;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.EntityCondition;
import dot.behavior.rules.SimpleAction;
import dot.chaining.Chain;
import dot.chaining.chainitems.CommandChainItem;
import dot.combat.ModifyHealthService;
import dot.combat.animation.CombatAnimationService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.MonsterAbilityTracker;
import dot.data.debug.GameSettings;
import dot.data.dialog.DialogBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dynamicvalues.DynamicValue;
import dot.data.items.ItemStack;
import dot.data.sounds.AbilitySoundPack;
import dot.engine.EntityManager;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.NpcComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.TrapComponent;
import dot.gametick.CreatureTurnCompleteEvent;
import dot.interaction.DialogService;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.lineofsight.component.LineOfSightComponent;
import dot.mapgen3.Feature;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedRoom;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import modules.core.actions.PlaySound;
import modules.core.actions.SetNotStealthy;
import modules.core.actions.SetStealthy;
import modules.core.behaviors.actions.ChaseSurroundAction;
import modules.core.interaction.MonsterDropsItems;

public class Actions {

	/**
	 * Steps toward the tile that getFurthestBackAwayTile picks relative to the player, without
	 * checking whether the player is visible. Unlike BackUpAway, it reports NotPerformed when
	 * tryMove refuses the step, and it never goes through moveWaitCheck.
	 */
	public static SimpleAction MoveAwayFromPlayer = new SimpleAction() {
		private static final long serialVersionUID = -5001975560009246931L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity player = context.player;
			MapPosition backAwayTile = getFurthestBackAwayTile(entity, player, context.activeMap);
			// With no back-away tile the action gives up without moving.
			if (backAwayTile == null) return ActionResult.NotPerformed;
			boolean success = context.movementService.tryMove(context.activeMap, entity, backAwayTile.x, backAwayTile.y);
			if (success) return ActionResult.Performed;
			return ActionResult.NotPerformed;
		};
	};

	/**
	 * Retreats from the closest visible enemy, which can be any enemy the line-of-sight component
	 * reports, not only the player.
	 */
	public static SimpleAction BackUpAway = new SimpleAction() {
		private static final long serialVersionUID = -5001975560009246931L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			MapPosition backAwayTile = getFurthestBackAwayTile(entity, closestEnemy, context.activeMap);
			if (backAwayTile == null) return ActionResult.NotPerformed;

			// The tryMove result is not checked, so the action reports a result even when the step
			// is refused.
			context.movementService.tryMove(context.activeMap, entity, backAwayTile.x, backAwayTile.y);

			// Only retreats from the player go through moveWaitCheck, which may end the turn after
			// a short delay; retreats from other enemies report plain Performed.
			if (closestEnemy.isPlayer()) {
				return moveWaitCheck(context, entity);
			}
			return ActionResult.Performed;
		};
	};

	/**
	 * Scans the eight tiles around this entity, x from -1 to 1 and, within each x, y from -1 to 1.
	 * It steps onto the first walkable tile that is next to the closest visible enemy, so the
	 * entity moves beside the enemy rather than toward it along a path.
	 */
	public static SimpleAction DoorCheese = new SimpleAction() {
		private static final long serialVersionUID = 2387154458286290556L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			MapPosition myPosition = entity.getMapPosition();
			MapPosition enemyPosition = closestEnemy.getMapPosition();
			TileMap map = context.activeMap;
			boolean found = false;
			int newX = 0;
			int newY = 0;
			for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) {
				// Skips the entity's own tile so only true neighbours are tried.
				if (x == 0 && y == 0) continue;
				newX = x + myPosition.x;
				newY = y + myPosition.y;
				if (enemyPosition.isNextTo(newX, newY) && map.isWalkable(newX, newY)) {
					// The move result is not checked; moveWaitCheck runs whatever tryMove
					// returned.
					context.movementService.tryMove(context.activeMap, entity, newX, newY);
					return moveWaitCheck(context, entity);
				}
			}
			return ActionResult.NotPerformed;
		};
	};

	/**
	 * Opens the conversation named by the NPC's dialogKey between the player and this entity, then
	 * clears the player's movement path.
	 */
	public static SimpleAction InitiateDialog = new SimpleAction() {
		private static final long serialVersionUID = 2387154458286290556L;

		public ActionResult execute(Entity entity, GameContextService context) {
			DialogService dialogService = context.dialogService;

			NpcComponent npcComponent = entity.npcComponent;
			if (npcComponent == null) {
				// This indicates a malformed NPC.
				Logger.warning("Attempt to deliver mail by entity with no NPC component.");
				// Each lookup failure in this action logs a warning and still reports Performed,
				// so a missing NPC component, dialog or conversation looks like a finished action
				// to the caller.
				return ActionResult.Performed;
			}

			String dialogKey = entity.npcComponent.dialogKey;
			DialogConversationFactory dialog = DialogBank.instance.getSafe(dialogKey);
			if (dialog == null) {
				Logger.warning("Failed to find dialog " + dialogKey);
				return ActionResult.Performed;
			}

			// The factory receives the context and this entity, and a null result is logged and
			// treated as done.
			DialogConversation conversation = dialog.create(context, entity);
			if (conversation == null) {
				Logger.warning("Failed to create conversation for dialog " + dialogKey);
				return ActionResult.Performed;
			}

			dialogService.initiateDialog(conversation, entity);

			// The path is cleared only after initiateDialog; the earlier returns leave the
			// player's path untouched.
			context.playerMovementService.clearPath();

			return ActionResult.Performed;
		};
	};

	/**
	 * Decides whether a creature's move is shown with a pause. It returns plain Performed when
	 * instant enemy moves are disabled in GameSettings, when isLastFlag is set, when nearbyFlag is
	 * not set, or when the entity is aligned with the player and is not a follower. Otherwise it
	 * starts a chain that waits 70 and then fires CreatureTurnCompleteEvent for the entity, and it
	 * returns PerformedAndTurnEnded at once.
	 */
	public static ActionResult moveWaitCheck(GameContextService context, Entity entity) {
		if (GameSettings.disableInstantEnemyMove) return ActionResult.Performed;
		if (entity.mapBehaviorComponent.isLastFlag) return ActionResult.Performed;
		if (!entity.mapBehaviorComponent.nearbyFlag) return ActionResult.Performed;
		// Non-follower allies of the player skip the delay; followers and entities not aligned
		// with the player fall through to the chain.
		if (entity.isAligned(context.player, true) && !entity.isPlayerFollower()) return ActionResult.Performed;
		Chain chain = new Chain(context, "move");
		// The wait step is queued before the command step, so the turn-complete event fires only
		// after the delay.
		chain.thenWait("wait", 70);
		chain.thenExecute(new CommandChainItem("move", () -> {
			EventBus.fire(new CreatureTurnCompleteEvent(entity));
		}));
		chain.start();
		// This result is returned before the chain has fired its event.
		return ActionResult.PerformedAndTurnEnded;
	}

	/**
	 * Works like BackUpAway but picks a random tile from all back-away candidates instead of the
	 * furthest one. It is also the fallback that MoveTowardsPlayer, Chase and MoveTowardsEntity
	 * return when their path fails.
	 */
	public static SimpleAction BackUpRandom = new SimpleAction() {
		private static final long serialVersionUID = -5001975560009246931L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			ArrayList<MapPosition> tiles = getBackAwayTiles(entity, closestEnemy, context.activeMap);
			// An empty candidate list ends the action before randomItem is called.
			if (tiles.isEmpty()) return ActionResult.NotPerformed;
			MapPosition backAwayTile = Utils.randomItem(tiles);
			// A null pick from randomItem is also treated as no tile.
			if (backAwayTile == null) return ActionResult.NotPerformed;
			context.movementService.tryMove(context.activeMap, entity, backAwayTile.x, backAwayTile.y);

			if (closestEnemy.isPlayer()) {
				return moveWaitCheck(context, entity);
			}

			return ActionResult.Performed;
		};
	};

	/**
	 * Paths toward the player's position with a limit of 50 passed to tryFollowPathSurround. On
	 * failure, BackUpRandom's result becomes this action's result, including NotPerformed when no
	 * enemy is visible.
	 */
	public static SimpleAction MoveTowardsPlayer = new SimpleAction() {
		private static final long serialVersionUID = 2387154458286290556L;

		public ActionResult execute(Entity entity, GameContextService context) {
			MapPosition playerPosition = context.player.getMapPosition();
			boolean success = context.movementService.tryFollowPathSurround(context.activeMap, entity, playerPosition, 50);
			if (!success) {
				return BackUpRandom.execute(entity, context);
			}
			return ActionResult.Performed;
		};
	};

	public static SimpleAction ChaseSurround = new ChaseSurroundAction();

	/**
	 * Records the closest visible enemy as the most recently chased one before pathing toward it
	 * with a limit of 30. The record therefore stays set even when the path fails and BackUpRandom
	 * runs instead.
	 */
	public static SimpleAction Chase = new SimpleAction() {
		private static final long serialVersionUID = 2387154458286290556L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			MapPosition enemyPosition = closestEnemy.getMapPosition();

			entity.mapBehaviorComponent.setMostRecentChasedEnemy(closestEnemy);
			boolean success = context.movementService.tryFollowPathSurround(context.activeMap, entity, enemyPosition, 30);
			if (!success) {
				return BackUpRandom.execute(entity, context);
			} 
			
			// Only a successful path toward the player goes through the move-wait check.
			if (closestEnemy.isPlayer()) {
				return moveWaitCheck(context, entity);
			}

			return ActionResult.Performed;
		};
	};

	/**
	 * Paths toward the hunt tile stored on the creature component, bounded by maxHuntRange. After
	 * each successful step it adds the entity's action time to huntTime, so huntTime measures time
	 * spent hunting since SelectHuntTarget last reset it to 0.
	 */
	public static SimpleAction Hunt = new SimpleAction() {
		private static final long serialVersionUID = 5840559856246896208L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityMovementService movementService = context.movementService;
			TileMap activeMap = context.activeMap;

			// Precondition: the entity has a monsterComponent.
			CreatureComponent creatureComponent = entity.monsterComponent;

			if (creatureComponent.huntTile == null) return ActionResult.NotPerformed;
			boolean success = movementService.tryFollowPathSurround(activeMap, entity, creatureComponent.huntTile, creatureComponent.maxHuntRange);

			if (!success) return ActionResult.NotPerformed;
			
			// For example, an action time of 100 over three successful steps raises huntTime by
			// 300.
			int actionTime = entity.mapBehaviorComponent.getActionTime();
			creatureComponent.huntTime += actionTime;

			return ActionResult.Performed;
		};
	};

	/**
	 * Asks the monster ability service to refresh this entity's ability targets and reports
	 * Performed in every case.
	 */
	public static SimpleAction CheckAbilities = new SimpleAction() {
		private static final long serialVersionUID = -3640085661477309037L;

		public ActionResult execute(Entity entity, GameContextService context) {
			context.monsterAbilityService.refreshAbilityTargets(entity);
			return ActionResult.Performed;
		};
	};

	/**
	 * Builds an action bound to one sprite key and applies it through setSpriteDirect each time it
	 * runs.
	 */
	public static SimpleAction setSpriteDirect(String key) {
		return new SimpleAction() {
			private static final long serialVersionUID = 6102754033523303570L;

			public ActionResult execute(Entity entity, GameContextService context) {
				context.entityCreationService.setSpriteDirect(entity, key);
				return ActionResult.Performed;
			}
		};
	}

	/**
	 * Chooses a render mode from the key and appends "_overcharged" when any active status effect
	 * has the key "overcharged". For example, the key "idle" becomes "idle_overcharged" while that
	 * effect is active and stays "idle" otherwise.
	 */
	public static SimpleAction setSpriteOvercharge(String key) {
		return new SimpleAction() {
			private static final long serialVersionUID = 1926061908141705168L;

			public ActionResult execute(Entity entity, GameContextService context) {
				// Calling equals on the constant means a status effect with a null key simply does
				// not match.
				boolean isOvercharged = entity.statusEffectComponent.activeStatusEffects.statusEffects.stream().anyMatch(x -> "overcharged".equals(x.key));

				if (isOvercharged) {
					context.entityCreationService.setCreatureRenderMode(entity, key + "_overcharged");
				} else {
					context.entityCreationService.setCreatureRenderMode(entity, key);
				}

				return ActionResult.Performed;
			}
		};
	}

	/**
	 * A null key makes the action a no-op that still reports Performed.
	 */
	public static SimpleAction setSprite(String key) {
		return new SimpleAction() {
			private static final long serialVersionUID = 1137739671779029099L;

			public ActionResult execute(Entity entity, GameContextService context) {
				if (key == null) return ActionResult.Performed;
				context.entityCreationService.setCreatureRenderMode(entity, key);
				return ActionResult.Performed;
			}
		};
	}

	/**
	 * Shrinks a fire feature by one size step, large to medium and medium to small, and re-adds
	 * its renderer after the swap. Small fires, other features and entities without a feature
	 * component are left unchanged, and every case reports Performed.
	 */
	public static SimpleAction ReduceFire = new SimpleAction() {
		private static final long serialVersionUID = 7658512820639726595L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityCreationService entityCreationService = context.entityCreationService;
			FeatureComponent featureComponent = entity.featureComponent;
			if (featureComponent == null) return ActionResult.Performed;
			Feature feature = featureComponent.feature;

			// Medium is checked before large, and each branch returns, so one run lowers the size
			// by exactly one step.
			if (feature.is("fire_medium")) {
				featureComponent.feature = Feature.get("fire_small");
				// addFeatureRenderer is called after the feature field is replaced, so it works
				// from the new feature.
				entityCreationService.addFeatureRenderer(entity);
				return ActionResult.Performed;
			}

			if (feature.is("fire_large")) {
				featureComponent.feature = Feature.get("fire_medium");
				entityCreationService.addFeatureRenderer(entity);
				return ActionResult.Performed;
			}

			return ActionResult.Performed;
		}
	};

	/**
	 * Applies the same one-step shrink as ReduceFire to the spirit fire family: large to medium,
	 * medium to small.
	 */
	public static SimpleAction ReduceSpiritFire = new SimpleAction() {
		private static final long serialVersionUID = 7658512820639726595L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityCreationService entityCreationService = context.entityCreationService;

			FeatureComponent featureComponent = entity.featureComponent;
			if (featureComponent == null) return ActionResult.Performed;
			Feature feature = featureComponent.feature;

			if (feature.is("spirit_fire_medium")) {
				featureComponent.feature = Feature.get("spirit_fire_small");
				entityCreationService.addFeatureRenderer(entity);
				return ActionResult.Performed;
			}

			if (feature.is("spirit_fire_large")) {
				featureComponent.feature = Feature.get("spirit_fire_medium");
				entityCreationService.addFeatureRenderer(entity);
				return ActionResult.Performed;
			}

			return ActionResult.Performed;
		}
	};

	/**
	 * Starts a basic attack animation from this entity against the closest visible enemy and ends
	 * the turn. No damage is applied in this method; only animateBasicAttack is called.
	 */
	public static SimpleAction Attack = new SimpleAction() {
		private static final long serialVersionUID = 1137739671779029099L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			CombatAnimationService combatAnimationService = context.combatAnimationService;
			combatAnimationService.animateBasicAttack(entity, closestEnemy);
			return ActionResult.PerformedAndTurnEnded;
		}
	};

	/**
	 * Returns true when the trap should not affect the target. A missing trap, target or trap
	 * component is logged and counts as avoided, while a target without stats can never avoid.
	 * Otherwise the target's TrapAvoidance total is rolled as a chance, and a successful roll by
	 * the player plays a sound and posts the chance as a whole percentage.
	 */
	public static boolean avoidanceCheck(GameContextService context, Entity trap, Entity target) {
		NotificationService notificationService = context.notificationService;
		SoundService soundService = context.soundService;

		if (trap == null) {
			Logger.warning("No trap.");
			return true;
		}

		if (target == null) {
			Logger.warning("No target.");
			return true;
		}

		TrapComponent trapComponent = trap.trapComponent;
		if (trapComponent == null) {
			Logger.warning("No trap data.");
			return true;
		}

		StatsComponent statsComponent = target.statsComponent;
		if (statsComponent == null) return false;

		// TrapAvoidance is treated as a fraction: 0.254 is shown as Math.round(25.4) = 25 percent
		// in the message below.
		double trapAvoidance = statsComponent.getTotal(DefinedStatModifiers.TrapAvoidance);
		// A failed roll means the trap hits.
		if (!Utils.roll(trapAvoidance)) {
			return false;
		}

		// Only the player gets feedback; other targets avoid silently.
		if (target.isPlayer()) {
			soundService.playSound("trap_miss");
			notificationService.addMessage(L("Trap avoided (%1$s%% chance)", __description__("%1$s is the chance in percents, e.g. \"25\".")
			, (int) Math.round(trapAvoidance * 100)), NotificationType.Standard);
		}

		return true;
	}

	/**
	 * Fires this entity's trap at the closest visible enemy. When avoidanceCheck passes, nothing
	 * is applied. Otherwise the trap's conditional effects run on the target, with the trap's Id
	 * passed as source_entity_id. Once-only traps are deactivated after either outcome, and every
	 * exit reports Performed.
	 */
	public static SimpleAction TriggerTrap = new SimpleAction() {
		private static final long serialVersionUID = 7658512820639726595L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityPlacerService entityPlacerService = context.entityPlacerService;
			ImmediateEffectService immediateEffectService = context.immediateEffectService;

			Entity target = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (target == null) return ActionResult.Performed;

			TrapComponent trapComponent = entity.trapComponent;
			if (trapComponent == null) return ActionResult.Performed;

			boolean onceOnly = trapComponent.onceOnly;

			if (avoidanceCheck(context, entity, target)) {
				if (onceOnly) entityPlacerService.deactivateTrap(entity);
				return ActionResult.Performed;
			}
			// A hit reveals the trap when it is once-only or when the player was hit, so a
			// reusable trap that hits another creature stays undiscovered.
			if (onceOnly || target.isPlayer()) {
				entity.mapSpatialComponent.isDiscovered = true;
			}

			immediateEffectService.executeConditionals(trapComponent.conditionalEffects, target, new Params(
					"source_entity_id", entity.Id));

			// Deactivation follows the effects on the hit path, matching the deactivation on the
			// avoided path above.
			if (onceOnly) entityPlacerService.deactivateTrap(entity);

			return ActionResult.Performed;
		};
	};

	/**
	 * Runs the immediate effect registered as "dealfiredamage" with this entity as its subject.
	 */
	public static SimpleAction DealFireDamage = new SimpleAction() {
		private static final long serialVersionUID = 7658512820639726595L;

		public ActionResult execute(Entity entity, GameContextService context) {
			context.immediateEffectService.execute("dealfiredamage", entity);
			return ActionResult.Performed;
		}
	};

	/**
	 * Uses the ability stored in monsterComponent.useAbility. An ability with non-target effects
	 * runs them on the caster and reports Performed without ending the turn. Otherwise a living
	 * target is needed, the ability is animated against it, and the turn ends. On both paths the
	 * cooldown is reset to the ability's full value, and a positive energy cost is subtracted when
	 * the caster has an energy component.
	 */
	public static SimpleAction UseAbility = new SimpleAction() {
		private static final long serialVersionUID = 6102754033523303570L;

		public ActionResult execute(Entity entity, GameContextService context) {
			ImmediateEffectService immediateEffectService = context.immediateEffectService;
			MapRegionService mapRegionService = context.mapRegionService;
			ModifyHealthService modifyHealthService = context.modifyHealthService;

			MonsterAbilityTracker selectedAbility = entity.monsterComponent.useAbility;
			if (selectedAbility == null) return ActionResult.NotPerformed;
			ArrayList<ConditionalImmediateEffect> nonTargetEffects = selectedAbility.ability.nonTargetEffects;
			
			// Non-target effects.
			if (listHasItems(nonTargetEffects)) {
				immediateEffectService.executeConditionals(nonTargetEffects, entity);
				// The tracker is set to the full cooldown regardless of its previous value; an
				// ability with cooldown 5 gets 5 here.
				selectedAbility.cooldown = selectedAbility.ability.cooldown;

				if (selectedAbility.ability.energyCost > 0 && entity.energyComponent != null) {
					modifyHealthService.addEnergy(entity, -selectedAbility.ability.energyCost);
				}

				// The activation sound plays only for nearby casters and only on this non-target
				// path.
				if (entity.isNearby()) {
					AbilitySoundPack soundPack = selectedAbility.ability.soundPack;
					if (soundPack != null && soundPack.activate != null) {
						context.soundService.playSound(soundPack.activate);
					}
				}

				return ActionResult.Performed;
			}

			Entity target = entity.monsterComponent.getUseAbilityTarget(context);
			if (target == null) return ActionResult.NotPerformed;
			// A dead target is cleared from the monster component, and no cooldown or energy is
			// spent.
			if (target.isDead()) {
				entity.monsterComponent.setUseAbilityTarget(null);
				return ActionResult.NotPerformed;
			}

			CombatAnimationService combatAnimationService = context.combatAnimationService;
			// The animation starts before the cooldown and energy are applied, all within the same
			// run.
			combatAnimationService.animateMonsterAbility(entity, target, selectedAbility);
			selectedAbility.cooldown = selectedAbility.ability.cooldown;
			if (selectedAbility.ability.energyCost > 0 && entity.energyComponent != null) {
				modifyHealthService.addEnergy(entity, -selectedAbility.ability.energyCost);
			}
			return ActionResult.PerformedAndTurnEnded;
		}
	};

	/**
	 * Sets the wander area once, to the map area of the room that contains the entity. An existing
	 * area is kept. A position outside any room logs a warning and reports NotPerformed.
	 */
	public static SimpleAction MarkRoomAsWanderArea = new SimpleAction() {
		private static final long serialVersionUID = -6066370785152762033L;

		public ActionResult execute(Entity entity, GameContextService context) {
			MapPosition position = entity.getMapPosition();
			if (entity.mapBehaviorComponent.wanderArea != null) return ActionResult.Performed;

			PlacedRoom room = context.activeMap.getRoom(position.x, position.y);

			if (room == null) {
				Logger.warning("Unable to find wander area for entity '%1$s'.", entity);
				return ActionResult.NotPerformed;
			}

			entity.mapBehaviorComponent.wanderArea = room.mapArea();
			return ActionResult.Performed;
		};
	};

	/**
	 * Picks the hunt tile for Hunt, preferring the position the entity was last attacked from over
	 * the last seen enemy position, and resets huntTime to 0 whenever it sets a tile. With neither
	 * position known, it reports NotPerformed and leaves the old hunt tile in place.
	 */
	public static SimpleAction SelectHuntTarget = new SimpleAction() {
		private static final long serialVersionUID = 4518659819533349484L;

		public ActionResult execute(Entity entity, GameContextService context) {
			LineOfSightComponent lineOfSightComponent = entity.lineOfSightComponent;
			CreatureComponent creatureComponent = entity.monsterComponent;

			MapPosition lastAttackedFrom = lineOfSightComponent.lastAttackedFrom;
			if (lastAttackedFrom != null) {
				creatureComponent.huntTime = 0;
				creatureComponent.huntTile = lastAttackedFrom;
				return ActionResult.Performed;
			}

			MapPosition lastSeenEnemyPosition = lineOfSightComponent.lastSeenEnemyPosition;
			if (lastSeenEnemyPosition != null) {
				creatureComponent.huntTime = 0;
				creatureComponent.huntTile = lastSeenEnemyPosition;
				return ActionResult.Performed;
			}

			return ActionResult.NotPerformed;
		};
	};

	/**
	 * Clears the chased-enemy record that Chase sets.
	 */
	public static SimpleAction ForgetMostRecentChasedEnemy = new SimpleAction() {
		private static final long serialVersionUID = 2776429596183022576L;

		public ActionResult execute(Entity entity, GameContextService context) {
			entity.mapBehaviorComponent.setMostRecentChasedEnemy(null);
			return ActionResult.Performed;
		};
	};

	/**
	 * Builds a wander action that prefers tiles of the given tile type. It fills an empty goal by
	 * trying areas of size 8, 20 and 30 built around the entity, stopping at the first that yields
	 * a tile. A goal the entity already stands on is replaced with a new size-8 pick. A failed
	 * path picks a fresh size-16 goal for the next run.
	 */
	public static SimpleAction SlowWanderTile(final byte tileType) {
		return new SimpleAction() {
			private static final long serialVersionUID = -5874131019031419333L;

			// Shadows the statically imported selectWanderGoal inside this action. When a wander
			// area exists and contains the entity, it picks any walkable tile there in Fast mode
			// without using tileType; otherwise it picks a walkable tile of tileType inside an
			// area of the given size around the entity's position.
			private void selectWanderGoal(Entity entity, GameContextService context, int size) {
				TileSelectionService tileSelectionService = context.tileSelectionService;
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				MapPosition position = entity.getMapPosition();
				MapArea wanderArea = mapBehaviorComponent.wanderArea;

				if (wanderArea != null && wanderArea.contains(position)) {
					mapBehaviorComponent.wanderGoal = tileSelectionService.selectWalkableTile(context.activeMap, wanderArea, TileSelectionMode.Fast);
					return;
				}

				MapArea wanderTargetArea = position.createArea(size);
				mapBehaviorComponent.wanderGoal = tileSelectionService.selectWalkableTile(context.activeMap, wanderTargetArea, tileType);
			}

			public ActionResult execute(Entity entity, GameContextService context) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;

				// The wander area is cleared on every run, so the selections below always go
				// through the size-based, tileType-restricted search.
				entity.mapBehaviorComponent.wanderArea = null;

				if (mapBehaviorComponent.wanderGoal == null) {
					selectWanderGoal(entity, context, 8);
				}
				if (mapBehaviorComponent.wanderGoal == null) {
					selectWanderGoal(entity, context, 20);
				}
				if (mapBehaviorComponent.wanderGoal == null) {
					selectWanderGoal(entity, context, 30);
				}
				if (mapBehaviorComponent.wanderGoal == null) {
					return ActionResult.NotPerformed;
				}

				MapPosition position = entity.getMapPosition();
				// Reaching the goal triggers a new size-8 pick before moving.
				if (mapBehaviorComponent.wanderGoal.x == position.x && mapBehaviorComponent.wanderGoal.y == position.y) {
					selectWanderGoal(entity, context, 8);
				}
				if (mapBehaviorComponent.wanderGoal == null) return ActionResult.NotPerformed;

				// The path cap follows the straight-line distance. A goal 3 tiles away allows
				// max(7, 6) = 7 steps, and one 10 tiles away allows max(14, 20) = 20, so short
				// trips get at least 4 spare steps and longer ones get double the distance.
				int distance = mapBehaviorComponent.wanderGoal.lineDistanceTo(position);
				int maxPathSize = Math.max(distance + 4, distance * 2);
				boolean success = context.movementService.tryFollowPath(context.activeMap, entity, mapBehaviorComponent.wanderGoal, false, maxPathSize);

				// A failed move still reports Performed; only the goal is replaced for the next
				// run.
				if (!success) {
					selectWanderGoal(entity, context, 16);
				}

				return ActionResult.Performed;
			};
		};
	}

	/**
	 * Moves only once every few runs. nextWander drops by one per run, and wandering happens only
	 * after it falls below 0, at which point it is reset to randInt(4, 8). For example, starting
	 * at 2, runs leave it at 1, then 0, then -1, and that third run moves.
	 */
	public static SimpleAction SlowWander = new SimpleAction() {
		private static final long serialVersionUID = 5478462331864149383L;

		public ActionResult execute(Entity entity, GameContextService context) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;

			mapBehaviorComponent.nextWander--;
			if (mapBehaviorComponent.nextWander >= 0) return ActionResult.Performed;
			// The counter is reset before the goal checks, so a run that finds no goal still waits
			// a full cycle before trying again.
			mapBehaviorComponent.nextWander = Utils.randInt(4, 8);

			MapPosition position = entity.getMapPosition();
			if (mapBehaviorComponent.wanderGoal == null) {
				mapBehaviorComponent.wanderGoal = selectWanderGoal(context, position, entity);
			}
			if (mapBehaviorComponent.wanderGoal == null) return ActionResult.NotPerformed;
			if (mapBehaviorComponent.wanderGoal.x == position.x && mapBehaviorComponent.wanderGoal.y == position.y) {

				mapBehaviorComponent.wanderGoal = selectWanderGoal(context, position, entity);
			}
			if (mapBehaviorComponent.wanderGoal == null) return ActionResult.NotPerformed;
			// The path is capped at 20 steps.
			boolean success = context.movementService.tryFollowPath(context.activeMap, entity, mapBehaviorComponent.wanderGoal, true, 20);

			if (!success) {
				// The position was read before the move attempt, so the replacement goal is picked
				// from where the entity stood at the start of this run.
				mapBehaviorComponent.wanderGoal = selectWanderGoal(context, position, entity);
			}

			return ActionResult.Performed;
		};
	};

	/**
	 * Selects a wander goal function.
	 */
	public interface SelectWanderGoal {
		/**
		 * Receives the entity's current position, the entity and the active map. It may return
		 * null, which PerformWander reports as NotPerformed.
		 */
		public MapPosition execute(MapPosition position, Entity entity, TileMap map);
	}

	/**
	 * With a wander area set, it uses the statically imported selectWanderGoal. Without one, it
	 * asks the map for a random nearby spot with arguments 5 and 10, then with 1 and 4 if the
	 * first call returns null. Both cases use a path cap of 15.
	 */
	public static SimpleAction WanderBig = new SimpleAction() {
		private static final long serialVersionUID = 8214226931291758479L;

		public ActionResult execute(Entity entity, GameContextService context) {
			if (entity.mapBehaviorComponent.wanderArea != null) {
				// The lambda ignores its e and map parameters and uses the captured entity and
				// context instead.
				SelectWanderGoal selectGoal = (position, e, map) -> selectWanderGoal(context, position, entity);
				return PerformWander(entity, context, selectGoal, 15);
			}
			
			SelectWanderGoal selectGoal = (position, e, map) -> {
				MapPosition spot = map.selectRandomNearbySpot(position, 5, 10);
				if (spot == null) spot = map.selectRandomNearbySpot(position, 1, 4);
				return spot;
			};
			
			return PerformWander(entity, context, selectGoal, 15);
		};
	};

	/**
	 * Shared wander step. It keeps the stored wanderGoal until the entity reaches it, asks
	 * goalSelect for a new goal when none is stored or the entity stands on it, and paths toward
	 * it with at most maxPath steps. A null goal reports NotPerformed. When the path fails, the
	 * goal is replaced and a second path attempt is made in the same run, and the result is
	 * Performed either way.
	 */
	public static ActionResult PerformWander(Entity entity, GameContextService context, SelectWanderGoal goalSelect, int maxPath) {
		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;

		MapPosition position = entity.getMapPosition();
		if (mapBehaviorComponent.wanderGoal == null) {
			mapBehaviorComponent.wanderGoal = goalSelect.execute(position, entity, context.activeMap);
		}
		if (mapBehaviorComponent.wanderGoal == null) return ActionResult.NotPerformed;
		if (mapBehaviorComponent.wanderGoal.x == position.x && mapBehaviorComponent.wanderGoal.y == position.y) {
			mapBehaviorComponent.wanderGoal = goalSelect.execute(position, entity, context.activeMap);
		}
		if (mapBehaviorComponent.wanderGoal == null) return ActionResult.NotPerformed;
		boolean success = context.movementService.tryFollowPath(context.activeMap, entity, mapBehaviorComponent.wanderGoal, false, maxPath);

		if (!success) {
			// This retry uses the statically imported selectWanderGoal rather than the goalSelect
			// that was passed in.
			mapBehaviorComponent.wanderGoal = selectWanderGoal(context, position, entity);
			context.movementService.tryFollowPath(context.activeMap, entity, mapBehaviorComponent.wanderGoal, false, maxPath);
		}

		return ActionResult.Performed;
	}

	/**
	 * True when the entity has a map behavior component and its tile is not marked blocked. It
	 * reads context.currentZone.map rather than activeMap.
	 */
	public static EntityCondition SurfaceClear = new EntityCondition() {
		private static final long serialVersionUID = -4834889710338298097L;

		public boolean test(Entity entity, GameContextService context) {
			MapRegionService mapRegionService = context.mapRegionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) return false;

			MapPosition position = entity.getMapPosition();

			TileMap map = context.currentZone.map;

			if (map.isBlocked[position.x][position.y]) return false;

			return true;
		}
	};

	/**
	 * Runs PerformWander with BehaviorUtil.selectOverworldWanderGoal as the goal picker and a path
	 * cap of 30. A failed path still falls back to the general selectWanderGoal inside
	 * PerformWander.
	 */
	public static SimpleAction WanderOverworld = new SimpleAction() {
		private static final long serialVersionUID = -70241962222840190L;

		public ActionResult execute(Entity entity, GameContextService context) {
			SelectWanderGoal selectGoal = (position, e, map) -> BehaviorUtil.selectOverworldWanderGoal(context, position, entity);
			return PerformWander(entity, context, selectGoal, 30);
		};
	};

	/**
	 * Runs PerformWander with the general selectWanderGoal and a path cap of 30.
	 */
	public static SimpleAction Wander = new SimpleAction() {
		private static final long serialVersionUID = -70241962222840190L;

		public ActionResult execute(Entity entity, GameContextService context) {
			SelectWanderGoal selectGoal = (position, e, map) -> selectWanderGoal(context, position, entity);
			return PerformWander(entity, context, selectGoal, 30);
		};
	};

	/**
	 * Removes the entity through the placer service and then runs
	 * MonsterDropsItems.handleDeathEffects on it.
	 */
	public static SimpleAction DeleteSelf = new SimpleAction() {
		private static final long serialVersionUID = -1883272470664283890L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityPlacerService entityPlacerService = context.entityPlacerService;
			entityPlacerService.removeEntity(entity);
			MonsterDropsItems.handleDeathEffects(context, entity);
			return ActionResult.Performed;
		};
	};

	/**
	 * Lowers the integer stored under key in behaviorData by one, treating a missing key as 0, so
	 * the first run stores -1. Entities without a map behavior component report NotPerformed.
	 */
	public static SimpleAction decreaseCount(final String key) {
		return (entity, context) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent == null) return ActionResult.NotPerformed;

			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			int count = behaviorData.getInt(key, 0);
			count--;

			behaviorData.setInt(key, count);

			return ActionResult.Performed;
		};
	}

	/**
	 * Raises the integer stored under key by one, treating a missing key as 0, so the first run
	 * stores 1.
	 */
	public static SimpleAction increaseCount(final String key) {
		return new SimpleAction() {
			private static final long serialVersionUID = -1883272470664283890L;

			public ActionResult execute(Entity entity, GameContextService context) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				if (mapBehaviorComponent == null) return ActionResult.NotPerformed;

				BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
				int count = behaviorData.getInt(key, 0);
				count++;

				behaviorData.setInt(key, count);

				return ActionResult.Performed;
			};
		};
	}

	/**
	 * Sets the IsPeaceful base value to 1, reporting NotPerformed for entities without a stats
	 * component.
	 */
	public static SimpleAction SetPeaceful() {
		return new SimpleAction() {
			private static final long serialVersionUID = 6207196277713397950L;

			public ActionResult execute(Entity entity, GameContextService context) {
				StatsComponent statsComponent = entity.statsComponent;
				if (statsComponent == null) return ActionResult.NotPerformed;
				statsComponent.setBase(DefinedStatModifiers.IsPeaceful, 1);
				return ActionResult.Performed;
			}
		};
	}

	/**
	 * Marks the entity stealthy with the given range: IsStealth base 1, StealthRange base set to
	 * range, the image drawn at alpha 0.6 and the spatial stealth flag set. Once the stats
	 * component is present, the image render and spatial components are used without null checks.
	 */
	public static SimpleAction SetStealthy(final int range) {
		return new SimpleAction() {
			private static final long serialVersionUID = 6207196277713397950L;

			public ActionResult execute(Entity entity, GameContextService context) {
				StatsComponent statsComponent = entity.statsComponent;
				if (statsComponent == null) return ActionResult.NotPerformed;
				statsComponent.setBase(DefinedStatModifiers.IsStealth, 1);
				statsComponent.setBase(DefinedStatModifiers.StealthRange, range);
				entity.imageRenderComponent.alpha = 0.6F;
				entity.mapSpatialComponent.isStealth = true;
				return ActionResult.Performed;
			}
		};
	}

	/**
	 * Works like the factory form above, with a fixed stealth range of 4.
	 */
	public static SimpleAction SetStealthy = new SimpleAction() {
		private static final long serialVersionUID = 891473635508993027L;

		public ActionResult execute(Entity entity, GameContextService context) {
			StatsComponent statsComponent = entity.statsComponent;
			if (statsComponent == null) return ActionResult.NotPerformed;
			statsComponent.setBase(DefinedStatModifiers.IsStealth, 1);
			statsComponent.setBase(DefinedStatModifiers.StealthRange, 4d);
			entity.imageRenderComponent.alpha = 0.6F;
			entity.mapSpatialComponent.isStealth = true;
			return ActionResult.Performed;
		}
	};

	/**
	 * Clears IsStealth and the spatial stealth flag and restores alpha 1. StealthRange is not
	 * reset here.
	 */
	public static SimpleAction SetNotStealthy = new SimpleAction() {
		private static final long serialVersionUID = -1749280862314208308L;

		public ActionResult execute(Entity entity, GameContextService context) {
			StatsComponent statsComponent = entity.statsComponent;
			if (statsComponent == null) return ActionResult.NotPerformed;
			statsComponent.setBase(DefinedStatModifiers.IsStealth, 0);
			entity.imageRenderComponent.alpha = 1;
			entity.mapSpatialComponent.isStealth = false;
			return ActionResult.Performed;
		}
	};

	/**
	 * Removes key from behaviorData. Unlike increaseCount and decreaseCount, it does not check for
	 * a missing map behavior component.
	 */
	public static SimpleAction clearValue(final String key) {
		return new SimpleAction() {
			private static final long serialVersionUID = -3180837962333573539L;
			public ActionResult execute(Entity entity, GameContextService context) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
				behaviorData.clear(key);
				return ActionResult.Performed;
			};
		};
	}

	/**
	 * Clears the neutral flag; the alignment component is used without a null check.
	 */
	public static SimpleAction makeNotNeutral() {
		return (entity, context) -> {
			AlignmentComponent alignmentComponent = entity.alignmentComponent;
			alignmentComponent.isNeutral = false;
			return ActionResult.Performed;
		};
	}

	/**
	 * Marks the entity neutral and, when it has a line-of-sight component, also clears
	 * playerHasSeenAsAggro.
	 */
	public static SimpleAction makeNeutral() {
		return (entity, context) -> {
			AlignmentComponent alignmentComponent = entity.alignmentComponent;
			alignmentComponent.isNeutral = true;
			LineOfSightComponent lineOfSightComponent = entity.lineOfSightComponent;
			if (lineOfSightComponent != null) {
				lineOfSightComponent.playerHasSeenAsAggro = false;
			}
			return ActionResult.Performed;
		};
	}

	/**
	 * Stores a fixed integer under key; the map behavior component is used without a null check.
	 */
	public static SimpleAction setValue(final String key, int value) {
		return (entity, context) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			behaviorData.setInt(key, value);
			return ActionResult.Performed;
		};
	}

	/**
	 * Draws randInt(min, max) on every run, so each run stores a new value under key.
	 */
	public static SimpleAction setRandomValue(final String key, final int min, final int max) {
		return new SimpleAction() {
			private static final long serialVersionUID = 2532050248214678555L;
			public ActionResult execute(Entity entity, GameContextService context) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
				behaviorData.setInt(key, Utils.randInt(min, max));
				return ActionResult.Performed;
			};
		};
	}

	/**
	 * Moves the entity in a single tryMove to the tile that MapUtil.getClosestNearbyTile picks
	 * near the closest visible enemy, with no path followed. A missing or unwalkable tile, or a
	 * refused move, reports NotPerformed.
	 */
	public static SimpleAction TeleportToTarget = new SimpleAction() {
		private static final long serialVersionUID = 3271828716005495619L;

		public ActionResult execute(Entity entity, GameContextService context) {
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			TileMap map = context.activeMap;
			MapPosition closestEdgeTile = MapUtil.getClosestNearbyTile(map, entity, closestEnemy, false, true);
			if (closestEdgeTile == null) return ActionResult.NotPerformed;
			if (!map.isWalkable(closestEdgeTile.x, closestEdgeTile.y)) return ActionResult.NotPerformed;
			
			boolean success = context.movementService.tryMove(map, entity, closestEdgeTile.x, closestEdgeTile.y);
			if (!success) return ActionResult.NotPerformed;
			
			return ActionResult.Performed;
		};
	};

	/**
	 * Sets ignoreBlockedTiles on the map behavior component; no action in this class clears it.
	 */
	public static SimpleAction SetIgnoreWalls = new SimpleAction() {
		private static final long serialVersionUID = 8420336943401240296L;

		public ActionResult execute(Entity entity, GameContextService context) {
			entity.mapBehaviorComponent.ignoreBlockedTiles = true;
			return ActionResult.Performed;
		};
	};

	/**
	 * Brings an underground entity back onto its tile. It fails if another entity occupies the
	 * tile. Otherwise it claims the occupied slot, clears isUnderGround, increments moveCount and
	 * adds the entity back to the player's visible set and the render grouping. SetBelowGround
	 * frees the slot again.
	 */
	public static SimpleAction SetAboveGround = new SimpleAction() {
		private static final long serialVersionUID = -1405769713849498222L;

		public ActionResult execute(Entity entity, GameContextService context) {
			TileMap currentMap = context.currentZone.map;

			MapPosition entityPosition = entity.getMapPosition();

			Entity occupant = currentMap.occupied[entityPosition.x][entityPosition.y];
			// An occupant that is this same entity is allowed, so running the action twice in a
			// row does not fail.
			if (occupant != null && occupant != entity) return ActionResult.NotPerformed;

			currentMap.occupied[entityPosition.x][entityPosition.y] = entity;
			entity.mapSpatialComponent.isUnderGround = false;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			if (mapBehaviorComponent != null) mapBehaviorComponent.moveCount++;
			context.playerVisionService.visibleEntities.add(entity);
			context.entityRenderGroupingService.add(entity);
			return ActionResult.Performed;
		};
	};

	/**
	 * Marks the entity's tile blocked on the current zone map without recording the previous
	 * value.
	 */
	public static SimpleAction blockTile = new SimpleAction() {
		private static final long serialVersionUID = -1462790224433460634L;

		public ActionResult execute(Entity entity, GameContextService context) {
			TileMap currentMap = context.currentZone.map;
			MapPosition entityPosition = entity.getMapPosition();
			currentMap.isBlocked[entityPosition.x][entityPosition.y] = true;
			return ActionResult.Performed;
		};
	};

	/**
	 * Records whether the tile was blocked into tileBlockedBeforeUnblock only when nothing is
	 * recorded yet, so repeated unblocks keep the first value. It then clears the block.
	 */
	public static SimpleAction UnblockTile = new SimpleAction() {
		private static final long serialVersionUID = -1462790224433460634L;

		public ActionResult execute(Entity entity, GameContextService context) {
			TileMap currentMap = context.currentZone.map;
			MapPosition entityPosition = entity.getMapPosition();
			MapSpatialComponent spatial = entity.mapSpatialComponent;
			if (spatial != null && spatial.tileBlockedBeforeUnblock == null) {
				spatial.tileBlockedBeforeUnblock = currentMap.isBlocked[entityPosition.x][entityPosition.y];
			}
			currentMap.isBlocked[entityPosition.x][entityPosition.y] = false;
			return ActionResult.Performed;
		};
	};

	/**
	 * Clears the occupied slot at the entity's tile unconditionally and marks the entity
	 * underground. This method does not remove the entity from the visible or render sets.
	 */
	public static SimpleAction SetBelowGround = new SimpleAction() {
		private static final long serialVersionUID = -1405769713849498222L;

		public ActionResult execute(Entity entity, GameContextService context) {
			TileMap currentMap = context.currentZone.map;

			MapPosition entityPosition = entity.getMapPosition();

			currentMap.occupied[entityPosition.x][entityPosition.y] = null;
			entity.mapSpatialComponent.isUnderGround = true;
			return ActionResult.Performed;
		};
	};

	/**
	 * Takes the first loot bag feature within one tile and moves all its item stacks into the
	 * entity's own loot component, creating a "Loot Bag" component first if needed. It then
	 * removes the bag. When nearbyFlag is set, it also shows overhead text and a notification.
	 * Finding no bag still reports Performed.
	 */
	public static SimpleAction LootNearest = new SimpleAction() {
		private static final long serialVersionUID = -1405769713849498222L;

		public ActionResult execute(Entity entity, GameContextService context) {
			OverheadTextService overheadTextService = context.overheadTextService;
			NotificationService notificationService = context.notificationService;
			EntityPlacerService entityPlacerService = context.entityPlacerService;

			MapPosition myPosition = entity.getMapPosition();

			// The query radius is 1, and the distance filter repeats the check with
			// lineDistanceTo, keeping only bags at distance 0 or 1.
			Entity nearbyLootBag = context.mapRegionService.getNearbyEntities(myPosition, 1).stream()
					.filter(x -> x.containsLootComponent != null)
					.filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature.is("loot"))
					.filter(x -> x.mapSpatialComponent.lineDistanceTo(myPosition.x, myPosition.y) <= 1)
					.findFirst().orElse(null);

			if (nearbyLootBag == null) return ActionResult.Performed;

			// nearbyFlag serves as the visibility test for the text and notification below.
			boolean isVisibleToPlayer = entity.mapBehaviorComponent.nearbyFlag;

			if (isVisibleToPlayer) {
				overheadTextService.createOverheadText(entity, L("Looted"));
				LocalizableText name = entity.getMonsterNameText(false);
				String text = L("%1$s picked up nearby loot.", __description__("%1$s is the name of a creature, e.g. \"Gremlin Looter.\"")
				, name);
				notificationService.addMessage(text);
			}

			if (entity.containsLootComponent == null) entity.containsLootComponent = new ContainsLootComponent(
					LocalizableText.T("Loot Bag"));

			ArrayList<ItemStack> items = nearbyLootBag.containsLootComponent.items;
			// The items are copied before the bag is removed.
			entity.containsLootComponent.items.addAll(items);
			entityPlacerService.removeEntity(nearbyLootBag);

			return ActionResult.Performed;
		};
	};

	/**
	 * Points wanderGoal at the first loot bag within the entity's view distance, so
	 * PerformWander-based actions then path toward it. With no bag in range, the goal is left
	 * unchanged.
	 */
	public static SimpleAction SetLootGoalTile = new SimpleAction() {
		private static final long serialVersionUID = -1405769713849498222L;

		public ActionResult execute(Entity entity, GameContextService context) {
			MapPosition myPosition = entity.getMapPosition();
			int viewDistance = entity.lineOfSightComponent.viewDistance_tiles;

			Entity nearbyLootBag = context.mapRegionService.getNearbyEntities(myPosition, viewDistance).stream()
					.filter(x -> x.containsLootComponent != null)
					.filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature.is("loot"))
					.filter(x -> x.mapSpatialComponent.lineDistanceTo(myPosition.x, myPosition.y) <= viewDistance)
					.findFirst().orElse(null);

			if (nearbyLootBag == null) return ActionResult.Performed;

			MapPosition lootPosition = nearbyLootBag.getMapPosition();

			entity.mapBehaviorComponent.wanderGoal = lootPosition;
			return ActionResult.Performed;
		};
	};

	/**
	 * Delegates to BehaviorUtil.floorRestrictedWander with the captured floor style id.
	 */
	public static SimpleAction FloorRestrictedWander(final byte floorStyleId) {
		return new SimpleAction() {
			private static final long serialVersionUID = -1405769713849498222L;

			@Override
			public ActionResult execute(Entity entity, GameContextService context) {
				return BehaviorUtil.floorRestrictedWander(entity, context, floorStyleId);
			}
		};
	}

	/**
	 * Sets the untargetable flag on the alignment component; MakeTargetable clears it.
	 */
	public static SimpleAction MakeUntargetable = new SimpleAction() {
		private static final long serialVersionUID = -1405769713849498222L;

		public ActionResult execute(Entity entity, GameContextService context) {
			entity.alignmentComponent.untargetable = true;
			return ActionResult.Performed;
		};
	};

	public static SimpleAction MakeTargetable = new SimpleAction() {
		private static final long serialVersionUID = -1405769713849498222L;

		public ActionResult execute(Entity entity, GameContextService context) {
			entity.alignmentComponent.untargetable = false;
			return ActionResult.Performed;
		};
	};

	/**
	 * Works like SetStealthy(range) but keeps alpha at 1.0 and sets disableAlphaReset on the
	 * spatial component.
	 */
	public static SimpleAction SetStealthyNoFade(final int range) {
		return new SimpleAction() {
			private static final long serialVersionUID = 6207196277713397950L;

			public ActionResult execute(Entity entity, GameContextService context) {
				StatsComponent statsComponent = entity.statsComponent;
				if (statsComponent == null) return ActionResult.NotPerformed;
				statsComponent.setBase(DefinedStatModifiers.IsStealth, 1);
				statsComponent.setBase(DefinedStatModifiers.StealthRange, range);

				entity.imageRenderComponent.alpha = 1.0F;
				entity.mapSpatialComponent.isStealth = true;
				entity.mapSpatialComponent.disableAlphaReset = true;

				return ActionResult.Performed;
			}
		};
	}

	/**
	 * Spawns a forest_gift feature on a spawn tile chosen in the entity's map area expanded by 1.
	 * A missing tile or an unknown feature reports NotPerformed.
	 */
	public static SimpleAction GiveHedgeHogGift = new SimpleAction() {
		private static final long serialVersionUID = -8307300626207470696L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityCreationService entityCreationService = context.entityCreationService;
			EntityPlacerService entityPlacerService = context.entityPlacerService;
			TileSelectionService tileSelectionService = context.tileSelectionService;
			MapPosition position = entity.getMapPosition();
			MapPosition playerPosition = context.player.getMapPosition();

			MapArea area = entity.getMapArea().expand(1);

			MapPosition tile = tileSelectionService.selectSpawnTile(context.activeMap, area);
			if (tile == null) return ActionResult.NotPerformed;
			Feature feature = Feature.getSafe("forest_gift");
			if (feature == null) return ActionResult.NotPerformed;
			Entity forestGift = entityCreationService.feature(feature, tile);
			entityPlacerService.placeSimpleEntity(forestGift);
			return ActionResult.Performed;
		};
	};

	/**
	 * Heals the entity by the fixed amount through ModifyHealthService.
	 */
	public static SimpleAction heal(int health) {
		return (entity, context) -> {
			ModifyHealthService modifyHealthService = context.modifyHealthService;
			modifyHealthService.heal(entity, health);
			return ActionResult.Performed;
		};
	}

	/**
	 * Evaluates valueType against the context on every run and stores the result cast to int; a
	 * fractional value is truncated toward zero, so 3.7 stores 3.
	 */
	public static SimpleAction setValue(String key, DynamicValue valueType) {
		return (entity, context) -> {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
			behaviorData.setInt(key, (int) DynamicValue.getValue(valueType, context));
			return ActionResult.Performed;
		};
	}

	/**
	 * Posts a warning message and plays a sound when the closest visible enemy is the player; any
	 * other case is a silent Performed.
	 */
	public static SimpleAction floorRuneSeePlayer() {
		return new SimpleAction() {
			private static final long serialVersionUID = -1620784042038058934L;

			public ActionResult execute(Entity entity, GameContextService context) {
				Entity target = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
				if (target == null) return ActionResult.Performed;
				if (!target.isPlayer()) return ActionResult.Performed;

				NotificationService notificationService = context.notificationService;
				SoundService soundService = context.soundService;
				notificationService.addMessage(L("Floor rune sees you!"), NotificationType.Warning);
				soundService.playSound("ui_tight_27");

				return ActionResult.Performed;
			}
		};
	}

	/**
	 * Finds the nearest other entity with a monster component and the same alignment byte within
	 * 26 tiles. It stores that entity's Id under nearby_ally, or clears the key when none is
	 * found, so MoveTowardsEntity("nearby_ally") can follow it.
	 */
	public static SimpleAction CheckNearbyAllies = new SimpleAction() {
		private static final long serialVersionUID = 1513634476119841231L;

		public ActionResult execute(Entity entity, GameContextService context) {
			int checkRange = 26;
			MapPosition myLocation = entity.getMapPosition();
			byte myAlignment = entity.alignmentComponent.alignment;

			Entity nearbyAlly = context.mapRegionService.getNearbyEntities(entity.getMapPosition(), checkRange).stream()
					.filter(x -> x.monsterComponent != null)
					.filter(x -> x.alignmentComponent != null)
					.filter(x -> entity.Id != x.Id)
					.filter(x -> x.alignmentComponent.alignment == myAlignment)
					.filter(x -> x.lineDistanceTo(entity) <= checkRange)
					.sorted(Comparator.comparingDouble(x -> x.lineDistanceTo(myLocation)))
					.findFirst()
					.orElse(null);

			BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;

			if (nearbyAlly != null) behaviorData.setInt("nearby_ally", nearbyAlly.Id);
			else behaviorData.clear("nearby_ally");

			return ActionResult.Performed;
		};
	};

	/**
	 * Reads an entity Id from behaviorData under entityKey, using -1 when the key is missing. It
	 * looks the Id up in EntityManager and paths toward that entity with a limit of 50, falling
	 * back to BackUpRandom when the path fails. An Id that no longer resolves reports
	 * NotPerformed.
	 */
	public static SimpleAction MoveTowardsEntity(String entityKey) {
		return (entity, context) -> {
			EntityMovementService movementService = context.movementService;
			TileMap activeMap = context.activeMap;
			BehaviorData behaviorData = entity.mapBehaviorComponent.behaviorData;

			int nearbyAllyId = behaviorData.getInt(entityKey, -1);
			if (nearbyAllyId == -1) return ActionResult.NotPerformed;

			Entity targetEntity = EntityManager.instance.getEntity(nearbyAllyId);
			if (targetEntity == null) return ActionResult.NotPerformed;

			MapPosition targetPosition = targetEntity.getMapPosition();

			boolean success = movementService.tryFollowPathSurround(activeMap, entity, targetPosition, 50);
			if (!success) {
				return BackUpRandom.execute(entity, context);
			}
			return ActionResult.Performed;
		};
	}

	/**
	 * Acts only when the closest visible enemy is already within the Range stat. It then steps to
	 * a neighbouring walkable tile that holds no fire feature and still keeps that enemy within
	 * range. A positive preferredDistance in behaviorData that is below Range tightens the
	 * distance required after the step.
	 */
	public static SimpleAction FireStepOff = new SimpleAction() {

		private static final long serialVersionUID = 1L;

		public ActionResult execute(Entity entity, GameContextService context) {
			EntityMovementService movementService = context.movementService;
			MapRegionService regionService = context.mapRegionService;
			TileMap map = context.activeMap;
			
			Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(context);
			if (closestEnemy == null) return ActionResult.NotPerformed;
			MapPosition myPosition = entity.getMapPosition();
			MapPosition enemyPosition = closestEnemy.getMapPosition();
			double range = entity.statsComponent.getTotal(DefinedStatModifiers.Range);
			// The current distance comes from closestEntityDistance_tiles, while each candidate
			// tile's distance is computed with lineDistanceTo.
			double enemyDistance = entity.lineOfSightComponent.closestEntityDistance_tiles;
			if (enemyDistance > range) return ActionResult.NotPerformed;
			
			double preferredDistance = entity.mapBehaviorComponent.behaviorData.getDouble("preferredDistance", 0);
			// For example, Range 6 with preferredDistance 3 gives range 3, so only tiles within 3
			// of the enemy qualify; a preferredDistance of 0 or 8 leaves range at 6.
			if (preferredDistance > 0 && range > preferredDistance) range = preferredDistance;
			
			// Fire features are queried within 2 tiles and then kept only at distance 0 or 1,
			// which covers the entity's own tile and its neighbours.
			List<MapPosition> fireTiles = regionService.getNearbyEntities(myPosition, 2).stream()
					.filter(x -> x.featureComponent != null)
					.filter(x -> x.featureComponent.feature != null)
					.filter(x -> x.featureComponent.feature.hasTag("fire"))
					.map(x -> x.getMapPosition())
					.filter(x -> x.lineDistanceTo(myPosition) <= 1)
					.collect(Collectors.toList());
			
			// Try to move to a non-fire tile that stays within range
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					if (dx == 0 && dy == 0) continue;
					
					int newX = myPosition.x + dx;
					int newY = myPosition.y + dy;
					MapPosition newPos = new MapPosition(newX, newY);
					
					if (!map.isWalkable(newX, newY)) continue;
					
					// Check if this tile is fire
					boolean isFireTile = fireTiles.stream().anyMatch(f -> f.isEqualTo(newX, newY));
					if (isFireTile) continue;
					
					// Check if this tile keeps us within range of the enemy
					double newDistance = newPos.lineDistanceTo(enemyPosition);
					// The first qualifying tile in scan order wins, with dx from -1 to 1 and,
					// within each, dy from -1 to 1.
					if (newDistance <= range) {
						// Found a valid tile - move there
						movementService.tryMove(map, entity, newX, newY);
						return moveWaitCheck(context, entity);
					}
				}
			}
			
			// NotPerformed also covers the case where every walkable neighbour holds fire or
			// leaves the enemy out of range.
			return ActionResult.NotPerformed;
		}
	};

	/**
	 * Returns a new SetStealthy object from the actions package, separate from the SetStealthy
	 * field and factory above.
	 */
	public static SimpleAction SetStealthy_New() {
		return new SetStealthy();
	};

	/**
	 * Returns a new SetNotStealthy object from the actions package, separate from the
	 * SetNotStealthy field above.
	 */
	public static SimpleAction SetNotStealthy_New() {
		return new SetNotStealthy();
	}

	/**
	 * Wraps the PlaySound action class with the given sound key and visibility flag.
	 */
	public static SimpleAction PlaySound(String key, boolean mustBeVisible) {
		return new PlaySound(key, mustBeVisible);
	}
}
