/*
 * Places two built tooltips side by side as children with a 2-pixel gap, sized to the taller one's
 * height; it draws nothing itself.
 */
package dot.gui.abilities;

import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DoubleHorizontalToolTip extends UxConcreteElement {

    public DoubleHorizontalToolTip(int x, int y, UxConcreteElement tooltip1, UxConcreteElement tooltip2, boolean hideWidth) {
        super(new Rectangle(x, y, 300, 200));
        this.shape.height = Math.max(tooltip1.shape.height, tooltip2.shape.height);
        this.shape.width = tooltip1.shape.width + tooltip2.shape.width + 2;

        // hideWidth reports only the first tooltip's width; the second is still added and placed
        // to its right.
        if (hideWidth) {
            this.shape.width = tooltip1.shape.width;
        }

        childItems.add(tooltip1);
        childItems.add(tooltip2);
        tooltip1.move(shape.x, shape.y);
        tooltip2.move(shape.x + tooltip1.shape.width + 2, shape.y);
    }

    @Override
    protected void _draw(Graphics2D g) {
    }
}
