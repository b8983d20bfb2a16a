package dalrovel.gui;

import java.awt.Graphics2D;

/**
 * Modules implementing this paint themselves onto a supplied Graphics2D context.
 */
public interface Drawable {
    /**
     * Method for drawing a module to the screen/image
     */
    void draw(Graphics2D g);
}
