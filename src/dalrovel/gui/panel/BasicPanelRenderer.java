/*
 * Paints a panel as a dark frame around a light background. When the panel has a title, it also
 * draws a filled title bar with the title text in black.
 */
package dalrovel.gui.panel;

import dot.gui.DefinedColors;

import dalrovel.gui.Style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/***
 * This class represents a simple renderer with one colored rectangle border, without corner,
 * with an optional colored title bar.
 *
 */
public class BasicPanelRenderer implements PanelRenderer {

    private final int borderWidth = 1;
    /**
     * The border width is counted on both sides, so the frame reaches one border width past each
     * edge of the panel shape.
     */
    private final int borderWidth_double = borderWidth * 2;
    private final Color titleColor = DefinedColors.NormalText;
    private final Color borderColor = new Color(0x131211);
    private final Color backgroundColor = new Color(0xEEEEEE);
    private final Font titleFont = Style.TITLE_FONT;

    /***
     * Draws the specified panel.
     */
    public void draw(Graphics2D g
            , Panel panel) {

        g.setColor(borderColor);
        // The frame rectangle is filled first and then painted over by the background, which
        // leaves only the outer ring showing. For example, a 100x50 shape at (10,10) gets a 102x52
        // fill at (9,9).
        g.fillRect(panel.shape.x - borderWidth, panel.shape.y - borderWidth
                , panel.shape.width + borderWidth_double, panel.shape.height + borderWidth_double);
        g.setColor(backgroundColor);
        g.fillRect(panel.shape.x, panel.shape.y, panel.shape.width, panel.shape.height);

        if (panel.title != null) {
            g.setColor(titleColor);
            g.fillRect(panel.shape.x, panel.shape.y, panel.shape.width, Panel.titleBarHeight);
            g.setColor(Color.black);
            // The title position uses fixed pixel offsets from the shape corner, shifted by the
            // border width.
            g.drawString(panel.title, panel.shape.x + 4 + borderWidth, panel.shape.y + 13 + borderWidth);
        }
    }
}
