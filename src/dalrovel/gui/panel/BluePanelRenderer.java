package dalrovel.gui.panel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/***
 * This is a specific implementation of a panel renderer, with a blue background, and a highlighted
 * title bar when hovered.
 */
public class BluePanelRenderer implements PanelRenderer {

    public Color backgroundColor;
    public Color borderColor;
    public Color titleHighlightColor;

    public BluePanelRenderer() {
        backgroundColor = new Color(0x0A323E);
        borderColor = new Color(0x000000);
        titleHighlightColor = new Color(0x0A4652);
    }

    /***
     * Draws the specified panel.
     */
    public void draw(Graphics2D g
            , Panel panel) {

        Rectangle shape = panel.shape;
        g.setColor(backgroundColor);
        g.fillRect(shape.x, shape.y, shape.width, shape.height);

        // This renderer never draws the title text. It only tints the title bar while it is
        // hovered.
        if (panel.titleHover) {
            g.setColor(titleHighlightColor);
            g.fillRect(shape.x, shape.y, shape.width, Panel.titleBarHeight);
        }

        g.setColor(borderColor);
        // drawRect spans width+1 pixels. For a width of 100, the outline runs from x-1 to x+100,
        // just outside the filled area.
        g.drawRect(shape.x - 1, shape.y - 1, shape.width + 1, shape.height + 1);
    }
}
