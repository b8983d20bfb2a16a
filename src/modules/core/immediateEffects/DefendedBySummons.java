/*
 * When an entity is attacked, its summons within the "distance" param (default 10) turn toward the
 * attacker. A stream narrows the nearby entities to followers whose follow target has this
 * entity's Id. For each summon, execute compares its closest visible enemy with the attacker
 * before calling makeAggressive. makeAggressive writes the attack position into the summon's
 * line-of-sight and hunt fields and clears isPassive.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class DefendedBySummons implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DefendedBySummons", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {

		// Only activate if attacked
		Entity lastAttackedBy = entity.lineOfSightComponent.getLastAttackedBy(gcs);
		if (lastAttackedBy == null) {
			return true;
		}

		MapPosition myPosition = entity.getMapPosition();

		int searchDistance = params.getInt("distance", 10);

		// Nearby summons
		List<Entity> nearby = gcs.mapRegionService.getNearbyEntities(myPosition, searchDistance);

		// The null check on mapBehaviorComponent must come first, because the next two filters
		// read from it. Followers are matched by Id rather than by reference.
		List<Entity> summons = nearby
				.stream()
				.filter(x -> x.mapBehaviorComponent != null)
				.filter(x -> x.mapBehaviorComponent.isFollower())
				.filter(x -> {
					Entity target = x.mapBehaviorComponent.getFollowTarget();
					return target != null && target.Id == entity.Id;
				})
				.collect(Collectors.toList());

		MapPosition attackerPosition = entity.lineOfSightComponent.lastAttackedFrom;

		// Summons become aggressive towards the attacker
		for(Entity summon : summons) {
			MapPosition summonPosition = summon.getMapPosition();

			Entity summonsEnemy = summon.lineOfSightComponent.getClosestVisibleEnemy(gcs);

			// There is no continue here, so after this call the distance comparison below still
			// runs for the same summon.
			if (summonsEnemy == lastAttackedBy) {
				// Already aggressive to the same enemy
				makeAggressive(gcs, summon, attackerPosition);
			}

			// Check if summon is already aggressive, and is currently closer to its target than anyone who just attacked me
			if (summonsEnemy != null) {
				MapPosition summonsEnemyPosition = summonsEnemy.getMapPosition();
				// Distances are measured from the summon. With its enemy 4 away and the attacker 6
				// away, 6 >= 4, so it is skipped. An attacker exactly 4 away is also skipped,
				// since ties keep the current target.
				int distanceToCurrentTarget = summonPosition.lineDistanceTo(summonsEnemyPosition);
				int distanceToAttacker = summonPosition.lineDistanceTo(attackerPosition);
				if (distanceToAttacker >= distanceToCurrentTarget) {
					// No new target
					continue;
				}

			}

			// Reached when the summon sees no enemy, or when the attacker is strictly closer than
			// its current enemy.
			makeAggressive(gcs, summon, attackerPosition);

		}

		return true;
	}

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
