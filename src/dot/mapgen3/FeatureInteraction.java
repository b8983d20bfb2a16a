/*
 * Holds a feature's interaction effects: unconditional effect references and conditional effects,
 * both as public lists.
 */
package dot.mapgen3;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import java.util.ArrayList;

public class FeatureInteraction {
    public ArrayList<ImmediateEffectReference> immediateEffects;
    public ArrayList<ConditionalImmediateEffect> conditionalEffects;
}
