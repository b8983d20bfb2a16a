package modules.core.entityconditions;

import dot.GameContextService;
import dot.behavior.rules.EntityCondition;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;

/**
 * Fires only when the closest visible enemy is the player, its Range total is at most
 * preferredDistance, and it stands no farther away than that distance.
 */
public class EnemyTooCloseForPreference implements EntityCondition {
	private static final long serialVersionUID = -4218415766053316379L;
	
	private final int preferredDistance;
	
	public EnemyTooCloseForPreference(int distance) {
		this.preferredDistance = distance;
	}
	
	@Override
	public boolean test(Entity entity, GameContextService service) {
		Entity closestVisibleEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
		if (closestVisibleEnemy == null) return false;
		
		// Only react to the player
		if (!closestVisibleEnemy.isPlayer()) return false;
		
		// Only when the enemy's range doesn't exceed the preferred distance
		double enemyRange = closestVisibleEnemy.statsComponent.getTotal(DefinedStatModifiers.Range);
		// Example: preferredDistance 5 ignores a player whose Range totals 6, but keeps one with
		// Range 5.
		if (enemyRange > preferredDistance) return false;
		
		// Only prefer distance if it is set
		if (preferredDistance <= 0) return false;
		
		// Then fire if within range
		if (entity.lineDistanceTo(closestVisibleEnemy) > preferredDistance) return false;
		
		return true;
	}

}
