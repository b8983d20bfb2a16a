/*
 * Holds the stat modifiers a feature carries.
 */
package dot.mapgen3;

import dot.data.StatModifier;

import java.util.ArrayList;

public class FeatureStatsComponent {
    public ArrayList<StatModifier> modifiers;
}
