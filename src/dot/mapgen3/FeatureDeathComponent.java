/*
 * Holds a feature's death effects: a deprecated plain effect list alongside a list of conditional
 * effects.
 */
package dot.mapgen3;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import java.util.ArrayList;

public class FeatureDeathComponent {
    @Deprecated
    public ArrayList<ImmediateEffectReference> onDeathEffects;
    public ArrayList<ConditionalImmediateEffect> conditionalEffects;
}
