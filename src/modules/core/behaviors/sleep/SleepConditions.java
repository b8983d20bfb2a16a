package modules.core.behaviors.sleep;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.Entity;

public class SleepConditions {
    /**
     * True only when the closest visible enemy is within WakeupDistance.
     */
    public static EntityCondition SeeEnemyFromSleep = new EntityCondition() {
        private static final long serialVersionUID = 3467353616820858008L;

        public boolean test(Entity entity, GameContextService services) {
            // Check if the enemy is visible, if not return false
            Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(services);
            if (closestEnemy == null)
                return false;
            // Check if the enemy is close enough to wake us up, if not return false
            BehaviorData data = entity.mapBehaviorComponent.behaviorData;
            // Defaults to 1 if no distance was stored. The test is strictly greater, so an enemy
            // exactly at the distance still wakes the creature.
            int wakeupDistance = data.getInt("WakeupDistance", 1);
            if (closestEnemy.lineDistanceTo(entity) > wakeupDistance)
                return false;
            return true;
        }
    };
}
