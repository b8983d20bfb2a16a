/*
 * Holds the conditional effects of a feature's trigger.
 */
package dot.mapgen3;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.util.ArrayList;

public class FeatureTriggerDetails {
    public ArrayList<ConditionalImmediateEffect> conditionalEffects;
}
