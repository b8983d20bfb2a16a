/*
 * Holds a single line-of-sight range value for a feature.
 */
package dot.mapgen3;

public class FeatureLineOfSightComponent {
    public int range;
}
