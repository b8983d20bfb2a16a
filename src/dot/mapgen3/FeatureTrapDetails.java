/*
 * Trap settings of a feature: conditional effects, once-only and visibility flags, an optional
 * range, an alignment string and a path-highlight flag.
 */
package dot.mapgen3;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.util.ArrayList;

public class FeatureTrapDetails {
    public ArrayList<ConditionalImmediateEffect> conditionalEffects;
    public boolean onceOnly;
    public boolean alwaysVisible;
    public Integer trapRange;
    public String alignment;
    public boolean hideTrapPathHighlight;
}
