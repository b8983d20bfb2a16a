/*
 * Draws a small square close button as a filled box with a border and the letter X, and runs the
 * given command on a mouse press.
 */
package dot.gui;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ExitButtonOld extends UxConcreteElement {

    private final ICommand action;
    /**
     * Colours and font are public fields read on every draw, so a caller can restyle the button at
     * any time after construction.
     */
    public Color BorderColor = new Color(0x2B3133);
    public Color BackgroundColor = new Color(0x3E484A);
    public Color BackgroundHoverColor = new Color(0x3C4548);
    public Color CloseXColor = new Color(0x7F8589);
    public Font CloseXFont = new Font("Arial", 0, 14);

    public ExitButtonOld(int x, int y, ICommand action) {
        super(new Rectangle(x, y, 18, 18));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.action = action;
        // The font is scaled once here, so a font assigned to CloseXFont later is used at whatever
        // size it already has.
        CloseXFont = Utils.uiScale(CloseXFont);
    }

    @Override
    protected void _draw(final Graphics2D g) {
        if (isMouseInside) {
            g.setColor(BackgroundHoverColor);
        } else {
            g.setColor(BackgroundColor);
        }
        g.fill(shape);
        g.setColor(BorderColor);
        g.draw(shape);
        g.setColor(CloseXColor);
        g.setFont(CloseXFont);
        // The X sits 5 pixels in from the left edge on a baseline 15 pixels down, both scaled,
        // inside the 18-pixel box.
        g.drawString("X", shape.x + Utils.uiScale(5), shape.y + Utils.uiScale(15));
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        action.execute();
        return true;
    }
}
