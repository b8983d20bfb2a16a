/*
 * Fires a trap at a nearby entity that has moved since the trap last looked. Each run records
 * every neighbour's move count by id and compares it with the snapshot saved in the behaviour
 * data. Only when something differs does it spend attention: it rolls charges the first time,
 * picks one moved, visible target at random, and applies the trap's effects unless the target
 * avoids them. A charge is used on every firing, and the trap is deactivated when none remain.
 * Every path returns Performed.
 */
package modules.core.behaviors.essencetrap;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.TrapComponent;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.lineofsight.world.MonsterLineOfSightService;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import modules.core.behaviors.Actions;

/**
 * Triggers when an entity within range of a trap moves.
 */
public class EssenceTrapReactAction implements SimpleAction {
	private static final long serialVersionUID = 20260601L;
	private static final String CHARGES_KEY = "charges";
	private static final String MOVE_STATE_KEY = "moveState";

	private final int minCharges;
	private final int maxCharges;
	private final int range;

	/**
	 * Creates a Crystal Snare reaction.
	 */
	public EssenceTrapReactAction(int minCharges, int maxCharges, int range) {
		this.minCharges = minCharges;
		this.maxCharges = maxCharges;
		this.range = range;
	}

	@Override
	public ActionResult execute(Entity trap, GameContextService gameContext) {
		TileMap activeMap = gameContext.activeMap;
		EntityPlacerService entityPlacerService = gameContext.entityPlacerService;
		ImmediateEffectService immediateEffectService = gameContext.immediateEffectService;
		MapRegionService mapRegionService = gameContext.mapRegionService;

		TrapComponent trapComponent = trap.trapComponent;
		// A missing trap component, behaviour component or behaviour data logs a warning and
		// returns without acting.
		if (trapComponent == null) {
			Logger.warning("Crystal Snare that is not a trap.");
			return ActionResult.Performed;
		}

		MapBehaviorComponent mapBehaviorComponent = trap.mapBehaviorComponent;
		if (mapBehaviorComponent == null) {
			Logger.warning("Crystal Snare without behaviour.");
			return ActionResult.Performed;
		}

		BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
		if (behaviorData == null) {
			Logger.warning("Crystal Snare without behaviour data.");
			return ActionResult.Performed;
		}

		MapPosition position = trap.getMapPosition();
		int range = this.range;
		ArrayList<Entity> neighbours = new ArrayList<>();
		HashMap<Integer, Integer> currentMoveState = new HashMap<>();
		// For a range of 1, the trap scans the 3 by 3 square of cells around itself and skips
		// cells outside the map, empty cells and the trap itself. The containsKey check counts an
		// occupant found in several cells only once.
		if (range <= 1) {
			int xFrom = position.x - range;
			int xTo = position.x + range;
			int yFrom = position.y - range;
			int yTo = position.y + range;
			Entity[][] occupied = activeMap.occupied;
			for (int x = xFrom; x <= xTo; ++x) {
				for (int y = yFrom; y <= yTo; ++y) {
					if (!activeMap.isInBounds(x, y)) continue;
					Entity occupant = occupied[x][y];
					if (occupant == null || occupant == trap) continue;
					int occupantId = occupant.Id;
					if (currentMoveState.containsKey(occupantId)) continue;
					int moveCount = occupant.getMoveCount();
					neighbours.add(occupant);
					currentMoveState.put(occupantId, moveCount);
				}
			}
		} else {
			// A larger range gathers candidates from the region service, then keeps only those
			// within straight-line distance. With range 3, an entity at 2.9 is kept and one at 3.2
			// is dropped.
			List<Entity> nearbyEntities = mapRegionService.getNearbyEntities(position, range);
			for (var nearbyEntity : nearbyEntities) {
				double distance = trap.lineDistanceTo(nearbyEntity);
				if (distance > range) continue;
				int moveCount = nearbyEntity.getMoveCount();
				neighbours.add(nearbyEntity);
				currentMoveState.put(nearbyEntity.Id, moveCount);
			}
		}

		// On the first run the empty default applies, so any neighbour counts as a change, and an
		// empty neighbourhood matches and returns early.
		Map previousMoveState = behaviorData.getObject(MOVE_STATE_KEY, Map.class, Collections.emptyMap());
		if (currentMoveState.equals(previousMoveState)) {
			return ActionResult.Performed;
		}
		// The new snapshot is saved before the charge checks, so the next run compares against
		// this one.
		behaviorData.setObject(MOVE_STATE_KEY, currentMoveState);

		// -1 marks charges not yet rolled; they are drawn once from minCharges to maxCharges and
		// then kept in the behaviour data.
		int charges = behaviorData.getInt(CHARGES_KEY, -1);
		if (charges == -1) {
			charges = Utils.randInt(minCharges, maxCharges);
			behaviorData.setInt(CHARGES_KEY, charges);
		}

		if (charges <= 0) {
			Logger.warning("Active crystal snare with no charges.");
			entityPlacerService.deactivateTrap(trap);
			return ActionResult.Performed;
		}

		MonsterLineOfSightService monsterLineOfSightService = new MonsterLineOfSightService(gameContext);
		// Only neighbours passing the monster line-of-sight check can be targeted.
		ArrayList<Entity> validTargets = monsterLineOfSightService.getValidTargets(trap, neighbours);
		ArrayList<Entity> movedTargets = new ArrayList<>();
		for (var validTarget : validTargets) {
			int currentMoveCount = validTarget.getMoveCount();
			// An entity missing from the old snapshot gives null here, so Objects.equals treats a
			// newcomer as having moved.
			var previousMoveCount = previousMoveState.get(validTarget.Id);
			if (!Objects.equals(currentMoveCount, previousMoveCount)) {
				movedTargets.add(validTarget);
			}
		}

		if (movedTargets.isEmpty()) {
			return ActionResult.Performed;
		}

		Entity target = Utils.randomItem(movedTargets);
		// Effects apply only when the avoidance check returns false; a hit on the player also
		// marks the trap as discovered.
		if (!Actions.avoidanceCheck(gameContext, trap, target)) {
			if (target.isPlayer()) {
				trap.mapSpatialComponent.isDiscovered = true;
			}

			immediateEffectService.executeConditionals(
				trapComponent.conditionalEffects, 
				target, 
				new Params("source_entity_id", trap.Id));
		}

		// The charge is spent even when the target avoided the effect. At zero the trap is
		// deactivated and its snapshot cleared.
		int remaining = charges - 1;
		behaviorData.setInt(CHARGES_KEY, remaining);
		if (remaining <= 0) {
			entityPlacerService.deactivateTrap(trap);
			behaviorData.clear(MOVE_STATE_KEY);
		}

		return ActionResult.Performed;
	}
}
