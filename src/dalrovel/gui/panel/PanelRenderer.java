package dalrovel.gui.panel;

import java.awt.Graphics2D;

/***
 * Defines the interface for generic panel renderers.
 *
 */
public interface PanelRenderer {

    /***
     * Draws the specified panel.
     * @param g
     * @param panel
     */
    public void draw(Graphics2D g, Panel panel);
}
