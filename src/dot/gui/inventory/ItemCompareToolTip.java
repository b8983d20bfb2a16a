/*
 * Combines two item tooltips into one element, stacked vertically with a 2-pixel gap unless their
 * combined height plus that gap exceeds the screen height. Past that limit they are placed side by
 * side. The constructor resizes this element, adds both tooltips as children and writes their
 * positions straight into their shapes. Both tooltips must therefore already have their final
 * sizes when passed in.
 */
package dot.gui.inventory;

import dot.GameContextService;

import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Shows two item tooltips side-by-side or stacked vertically for comparison purposes.
 */
public class ItemCompareToolTip extends UxConcreteElement {

    public ItemCompareToolTip(int x, int y, ItemToolTip tooltip1, ItemToolTip tooltip2){
        super(new Rectangle(x, y, 300, 200));
        // Only the side-by-side branch uses this, as the row height.
        int maxHeight = Math.max(tooltip1.shape.height, tooltip2.shape.height);
        //If the stacked height is too big, put them side-by-side
        if(tooltip1.shape.height + tooltip2.shape.height + 2 > GameContextService.serviceLocator.gameStateManager.getScreenHeight()){
            // Example: heights 400 and 350 on a 700-pixel screen give 752 > 700, so the tooltips
            // are laid out side by side at height 400.
            this.shape.width = tooltip1.shape.width + tooltip2.shape.width + 2;
            this.shape.height = maxHeight;
            childItems.add(tooltip1);
            childItems.add(tooltip2);

            tooltip1.shape.x = shape.x;
            tooltip1.shape.y = shape.y;
            // The second tooltip starts 2 pixels past the first one's right edge.
            tooltip2.shape.x = shape.x + tooltip1.shape.width + 2;
            tooltip2.shape.y = shape.y;
        }
        else{
            // The stacked layout takes the wider tooltip's width and the summed heights plus the
            // gap.
            this.shape.width = Math.max(tooltip1.shape.width, tooltip2.shape.width);
            this.shape.height = tooltip1.shape.height + tooltip2.shape.height + 2;
            childItems.add(tooltip1);
            childItems.add(tooltip2);
            tooltip1.shape.x = shape.x;
            tooltip1.shape.y = shape.y;
            tooltip2.shape.x = shape.x;
            tooltip2.shape.y = shape.y + tooltip1.shape.height + 2;
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
        //Does nothing, just propagates drawing
    }
}
