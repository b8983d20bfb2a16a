/*
 * Turns the "simple" behaviour's parameters into a SimpleCreatureBehavior. Each numeric tuning
 * value is copied into the entity's BehaviorData only when it is positive. All values, including
 * zeros, are still passed to the constructor.
 */
package modules.core.behaviors.simple;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;
import dalrovel.Utils;

import modules.core.behaviors.Behaviour;

public class SimpleCreatureBehaviorFactory extends BehaviorFactory {
    public SimpleCreatureBehaviorFactory() {
        super("simple");
    }

    public Behaviour create(GameContextService services, BehaviorData data, Params params) {
        double preferredDistance = params.getDouble("preferredDistance", 0);
        // Zero or negative values stay out of BehaviorData, so readers of that data fall back on
        // their own defaults. The constructor still receives the raw value.
        if (preferredDistance > 0) {
            data.add("preferredDistance", preferredDistance);
        }

        double preferredDistanceStepBackChance = params.getDouble("preferredDistanceStepBackChance", 0);
        if (preferredDistanceStepBackChance > 0) {
            data.add("preferredDistanceStepBackChance", preferredDistanceStepBackChance);
        }

        double stepBackChance = params.getDouble("stepBackChance", 0);
        if (stepBackChance > 0) {
            data.add("stepBackChance", stepBackChance);
        }

        double doorCheese = params.getDouble("doorCheese", 0);
        if (doorCheese > 0) {
            data.add("doorCheese", doorCheese);
        }

        String aggressiveTimeoutStr = params.getStr("aggressiveTimeout", "0");
        // The text form is turned into a single int by Utils.fromRange. The default "0" leaves the
        // timeout out of BehaviorData.
        int aggressiveTimeout = Utils.fromRange(aggressiveTimeoutStr);
        if (aggressiveTimeout > 0) {
            data.add("aggressiveTimeout", aggressiveTimeout);
        }

        boolean slowWander = params.getBoolean("slowWander", false);
        // The cast to byte keeps only the low 8 bits. For example, 200 becomes -56, which fails
        // the constructor's "> -1" test and selects plain slow wander.
        byte slowWanderTileId = (byte) params.getInt("slowWanderTileId", -1);
        SimpleCreatureBehavior behavior = new SimpleCreatureBehavior(services, preferredDistance, preferredDistanceStepBackChance, stepBackChance, doorCheese, slowWander, slowWanderTileId, aggressiveTimeout);
        return behavior;
    }
}
