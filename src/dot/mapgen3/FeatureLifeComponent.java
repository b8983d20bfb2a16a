/*
 * Gives a feature a life value and a bones string.
 */
package dot.mapgen3;

public class FeatureLifeComponent {
    public int life;
    public String bones;
}
