/*
 * Builds a "sleeping" behaviour. Like the simple factory, it stores the positive combat tuning
 * values in BehaviorData. It also rolls this creature's wake distance and stores the wake image
 * and wake sound, which the sleep condition and WakeUp action read later.
 */
package modules.core.behaviors.sleep;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;
import dalrovel.Utils;

import modules.core.behaviors.Behaviour;

public class SleepCreatureBehaviorFactory extends BehaviorFactory {

    public SleepCreatureBehaviorFactory() {
        super("sleeping");
    }

    public Behaviour create(GameContextService services, BehaviorData data, Params params) {
        double preferredDistance = params.getDouble("preferredDistance", 0);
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

        int minimumWakeupDistance = params.getInt("MinimumWakeupDistance", 1);
        int maximumWakeupDistance = params.getInt("MaximumWakeupDistance", 1);
        // The distance is rolled once, when the behaviour is created, so each creature keeps its
        // own value. For example, minimum 2 and maximum 5 give one fixed value in that range. With
        // both defaults it is 1.
        int wakeupDistance = Utils.randInt(minimumWakeupDistance, maximumWakeupDistance);

        // Always stored, so SeeEnemyFromSleep's own default of 1 applies only to entities built
        // some other way.
        data.add("WakeupDistance", wakeupDistance);
        String wakeImage = params.getStr("wakeImage");
        // Stored under "WakeImage", the exact key WakeUp reads. WakeUp logs a message and skips
        // waking effects when the value is null.
        data.add("WakeImage", wakeImage);

        // wakeSound
        String wakeSound = params.getStr("wakeSound");
        data.add("wakeSound", wakeSound);

        // No aggressive timeout is read here, so the sleeping creature's combat rules always get
        // 0.
        SleepCreatureBehavior behavior = new SleepCreatureBehavior(services, preferredDistance, preferredDistanceStepBackChance, stepBackChance, doorCheese);
        return behavior;
    }
}
