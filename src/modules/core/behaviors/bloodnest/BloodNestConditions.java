/*
 * Builds conditions that compare a nest's growth, computed from its behavior data, against a fixed
 * threshold.
 */
package modules.core.behaviors.bloodnest;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;

public class BloodNestConditions {

    /**
     * Growth is blood × 2.5 plus growthTurns × 0.1, with missing keys counted as 0, and the test
     * passes at or above growthAmount; for example 20 blood and 300 turns give 50 + 30 = 80, which
     * passes 75 but not 100.
     */
    public static EntityCondition hasGrowth(int growthAmount) {
    	return new EntityCondition() {
			private static final long serialVersionUID = -3573259992110941423L;

			@Override
    		public boolean test(Entity entity, GameContextService service) {

    			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
                BehaviorData behaviorData = mapBehaviorComponent.behaviorData;

                int bloodCollected = behaviorData.getInt("blood", 0);
                int growthTurns = behaviorData.getInt("growthTurns", 0);

                double bloodMultiplier = 2.5d;
                double bloodGrowth = bloodCollected * bloodMultiplier;

                double turnsMultiplier = 0.1d;
                double turnGrowth = growthTurns * turnsMultiplier;

                double growth = bloodGrowth + turnGrowth;

                if (growth >= growthAmount) {
                    return true;
                }

                return false;
    		}
        };
    }

}
