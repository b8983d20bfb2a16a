/*
 * Draggable scroll handle for a ScrollPane: a drag registers it with GuiManager as the scroll
 * element, and the vertical mouse deltas GuiManager then reports are forwarded to
 * ScrollPane.scroll.
 */
package dalrovel.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ScrollPaddle extends UxConcreteElement {
    private final ScrollPane scrollPane;

    public ScrollPaddle(Rectangle shape, ScrollPane scrollPane) {
        super(shape);

        this.scrollPane = scrollPane;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (isMouseInside) {
            g.setColor(new Color(84, 84, 84));
        } else {
            g.setColor(new Color(64, 64, 64));
        }
        // Filled one pixel right of its shape, lighter while hovered.
        g.fillRect(shape.x + 1, shape.y, shape.width, shape.height);
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        return true;
    }

    @Override
    protected void _mouseScrollDrag(int y) {
        scrollPane.scroll(y);
    }

    @Override
    protected boolean _mouseDragged(int x, int y) {
        GuiManager.Instance.scroll(this, x, y);
        return true;
    }
}
