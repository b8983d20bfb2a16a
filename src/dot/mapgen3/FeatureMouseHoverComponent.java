/*
 * Hover area of a feature, given as offsets and size.
 */
package dot.mapgen3;

public class FeatureMouseHoverComponent {
    public double hoverOffsetX, hoverOffsetY;
    public double hoverWidth, hoverHeight;
}
