/*
 * Draws a single 15-pixel-high row of text for an inventory item, lighter while the mouse is over
 * it. A right press fires an InventoryRightClickItemEvent carrying the item; a left press returns
 * true without any action.
 */
package dot.gui;

import dot.data.items.InventoryItem;
import dot.events.InventoryRightClickItemEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DisplayedItem extends UxConcreteElement {
    private String text;
    private InventoryItem inventoryItem;

    public DisplayedItem(int x, int y, int width, String text, InventoryItem inventoryItem) {
        // The height is fixed at 15 pixels regardless of font size.
        super(new Rectangle(x, y, width, 15));
        this.text = text;
        this.inventoryItem = inventoryItem;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (this.isMouseInside) {
            // The int arguments widen to float, so this resolves to Color(float, float, float,
            // float): white at alpha 0.2.
            g.setColor(new Color(1, 1, 1, 0.2f));
            g.fill(shape);
        }
        g.setColor(Color.white);
        g.setFont(DefinedFonts.Text16);
        // Text is inset 11 pixels from the left, with its baseline 11 pixels below the row's top.
        g.drawString(text, this.shape.x + 11, shape.y + 11);
    }

    @Override
    protected boolean _mouseRightFirstPressed(int x, int y) {
        EventBus.fire(new InventoryRightClickItemEvent(this.inventoryItem));
        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        return true;
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        // Entering and leaving return false and add no behavior beyond the base class's
        // isMouseInside tracking used in _draw.
        return false;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        return false;
    }
}
