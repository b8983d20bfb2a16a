/*
 * A flat clickable bar with a fixed height of 26 pixels that draws a label and runs its command on
 * the first mouse press. setHighlight switches its fill between two colors, and a translucent
 * white layer covers it while the mouse is inside.
 */
package dot.gamestate.state.mainmenu;

import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class PatchNotesButton extends UxConcreteElement {

    private final int textOffset;
    private final ICommand action;
    private String text;
    private boolean isHighlighted;
    private Color highlightColor = new Color(0x8E936D);
    private Color backgroundColor = new Color(0x343C3E);

    public PatchNotesButton(int x, int y, int width, int textOffset, String text, ICommand action) {
        super(new Rectangle(x, y, width, 26));
        this.text = text;
        this.action = action;
        this.textOffset = textOffset;
        isHighlighted = false;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (isHighlighted) {
            g.setColor(highlightColor);
        } else {
            g.setColor(backgroundColor);
        }
        g.fillRect(shape.x, shape.y, shape.width, shape.height);

        if (isMouseInside) {
            // white fade over
            g.setColor(new Color(1f, 1f, 1f, .2f));
            g.fillRect(shape.x, shape.y, shape.width, shape.height);
        }

        g.setColor(Color.black);
        g.drawRect(shape.x, shape.y, shape.width, shape.height);
        g.setFont(DefinedFonts.Text15);
        g.setColor(new Color(0xEAECED));
        // The text baseline sits 18 pixels below the top and textOffset pixels in from the left.
        // Both offsets, and the bar height, are unscaled.
        g.drawString(text, shape.x + textOffset, shape.y + 18);
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        action.execute();
        // Returns true on every press, so the click is always consumed.
        return true;
    }

    public void setHighlight(boolean value) {
        isHighlighted = value;
    }

}
