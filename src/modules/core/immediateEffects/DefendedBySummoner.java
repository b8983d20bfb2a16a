/*
 * When a follower is attacked, this pulls its master into the fight against the attacker. execute
 * passes through early exits in order: no map behavior, no follow target, no recorded attacker,
 * master off the map, master farther than the "distance" param. It then decides whether the master
 * should switch targets. makeAggressive points the master's line-of-sight and hunt fields at the
 * attacker's position and clears its passive flag.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class DefendedBySummoner implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DefendedBySummoner", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {

		// Every exit returns true, so the effect counts as handled even when nothing changes.
		MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
		if (mapBehaviorComponent == null) {
			// No map component
			return true;
		}

		Entity masterEntity = mapBehaviorComponent.getFollowTarget();
		if (masterEntity == null) {
			return true;
		}

		// Only activate if attacked
		Entity lastAttackedBy = entity.lineOfSightComponent.getLastAttackedBy(gcs);
		if (lastAttackedBy == null) {
			return true;
		}

		// Entity position
		MapPosition myPosition = entity.getMapPosition();

		// Master position
		MapPosition masterPosition = masterEntity.getMapPosition();
		if (masterPosition == null) {
			return true;
		}

		// Only affect nearby masters
		int searchDistance = params.getInt("distance", 10);
		// This is the line distance from the follower to its master. With the default of 10, a
		// master 11 tiles away is ignored.
		int distanceToMaster = myPosition.lineDistanceTo(masterPosition);
		if (distanceToMaster > searchDistance) {
			return true;
		}

		MapPosition myAttackerPosition = entity.lineOfSightComponent.lastAttackedFrom;

		Entity mastersEnemy = masterEntity.lineOfSightComponent.getClosestVisibleEnemy(gcs);

		if (mastersEnemy == lastAttackedBy) {
			// Already aggressive to the same enemy
			makeAggressive(gcs, masterEntity, myAttackerPosition);
			return true;
		}

		// Check if summoner is already aggressive, and is currently closer to its target than anyone who just attacked me
		if (mastersEnemy != null) {
			MapPosition mastersEnemyPosition = mastersEnemy.getMapPosition();
			// Both distances are measured from the master. With the current target 3 away and the
			// attacker 5 away, 5 >= 3 and the master keeps its target. An attacker 2 away would
			// retarget it, while a tie keeps the current one.
			int distanceToCurrentTarget = masterPosition.lineDistanceTo(mastersEnemyPosition);
			int distanceToAttacker = masterPosition.lineDistanceTo(myAttackerPosition);
			if (distanceToAttacker >= distanceToCurrentTarget) {
				// No new target
				return true;
			}
		}

		makeAggressive(gcs, masterEntity, myAttackerPosition);

		return true;
	}

	/**
	 * All three fields get the same tile, so the master records where it was attacked from, where
	 * it last saw an enemy, and where to hunt.
	 */
	private void makeAggressive(GameContextService gcs, Entity entity, MapPosition attackerPosition) {
		entity.lineOfSightComponent.lastAttackedFrom = attackerPosition;
		entity.lineOfSightComponent.lastSeenEnemyPosition = attackerPosition;
		entity.monsterComponent.huntTile = attackerPosition;
		// Stop being passive
		entity.mapBehaviorComponent.behaviorData.setInt("isPassive", 0);
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return null;
	}
}
