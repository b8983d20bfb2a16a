package dot.gui.charactercreation.selectbackground;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A wrapper class for determining the spots where cards in the background card container
 * should be.
 */
public class BackgroundCardSpot extends UxConcreteElement {
    /**
     * States if this card is the one displayed in the middle of the container.
     */
    public boolean isMiddle;

    /**
     * The card at this location.
     */
    public BackgroundCard card;

    /**
     * Constructor.
     *
     * @param x the x location.
     * @param y the y location.
     */
    public BackgroundCardSpot(int x, int y) {
        // Same unscaled size as a small card, so mouse hit-tests match the drawn side cards. The
        // middle spot is moved but not enlarged.
        super(new Rectangle(x, y, 181, 316));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
    }

    // no-op
    @Override
    protected void _draw(Graphics2D g) {

    }
}
