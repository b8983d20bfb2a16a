/*
 * Draws a 16x16 square with an "X" that hides its owning panel when pressed. The fill switches to
 * a lighter color while the base element's isMouseInside flag is set.
 */
package dalrovel.gui.panel;

import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class PanelExitButton extends UxConcreteElement {

    /**
     * The panel hidden by a press, fixed at construction.
     */
    private final Panel parent;

    public PanelExitButton(Panel parent, int x, int y) {
        super(new Rectangle(x, y, 16, 16));
        this.parent = parent;
    }

    private Color BorderColor = new Color(0x04151A);

    private Color BackgroundColor = new Color(0x13414F);

    private Color BackgroundHoverColor = new Color(0x155E78);

    private Color CloseXColor = new Color(0x14161B);

    private Font CloseXFont = new Font("Arial", 0, 14);

    @Override
    protected void _draw(Graphics2D g) {
        if (this.isMouseInside) {
            g.setColor(BackgroundHoverColor);
        } else {
            g.setColor(BackgroundColor);
        }
        // Fill, outline, then letter, in that order, so the border and the X stay on top of the
        // background.
        g.fill(shape);
        g.setColor(BorderColor);
        g.draw(shape);
        g.setColor(CloseXColor);
        g.setFont(CloseXFont);
        int padding = 4;
        g.drawString("X", shape.x + padding, shape.y + 14);
    }

    @Override
    protected boolean _mouseDragged(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        // The parent is hidden and true is returned, while every other handler here returns false.
        parent.setVisible(false);
        return true;
    }

    @Override
    protected boolean _mouseClicked(int x, int y) {
        return false;
    }
}
