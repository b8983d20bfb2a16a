/*
 * A clickable close button that paints a fixed header image and runs the supplied command when
 * pressed, with a faint circle drawn over it while the mouse is inside.
 */
package dot.gui;

import dot.data.ImageBank;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ExitButton extends UxConcreteElement {

    private final ICommand action;
    private final BufferedImage image;

    /**
     * The 42x32 base size is passed through uiScale after the superclass stores the rectangle, so
     * only the width and height scale; x and y are kept as given.
     */
    public ExitButton(int x, int y, ICommand action) {
        super(new Rectangle(x, y, 42, 32));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.action = action;
        image = ImageBank.instance.getImageUIScaled("border_header_escape");
    }

    @Override
    protected void _draw(final Graphics2D g) {
        g.drawImage(image, shape.x, shape.y, null);

        // The hover highlight is white at 8% opacity, a 19-pixel circle set 17 and 6 pixels into
        // the image, with every value scaled for the UI.
        if (isMouseInside) {
            g.setColor(new Color(1.0f, 1.0f,
                    1.0f, 0.08f));
            g.fillOval(shape.x + Utils.uiScale(17), shape.y + Utils.uiScale(6), Utils.uiScale(19), Utils.uiScale(19));
        }
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        action.execute();
        return true;
    }
}
