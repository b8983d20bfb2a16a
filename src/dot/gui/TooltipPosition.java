/*
 * Mutable holder for a tooltip's x and y coordinates, set by the constructor.
 */
package dot.gui;

public class TooltipPosition {

    public TooltipPosition(int tooltipX, int tooltipY) {
        this.x = tooltipX;
        this.y = tooltipY;
    }

    public int x;
    public int y;

}
