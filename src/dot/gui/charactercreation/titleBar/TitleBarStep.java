/*
 * One step label in the creation title bar: an icon followed by text, with a gold fill when
 * selected. Offsets for the icon and text are worked out on the first draw, because measuring the
 * text needs a Graphics2D. They are then cached relative to shape, so moving the step by changing
 * shape.x needs no recalculation.
 */
package dot.gui.charactercreation.titleBar;

import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TitleBarStep extends UxConcreteElement {
    private final BufferedImage icon;
    private final String text;

    public boolean isSelected;
    /**
     * True until the first draw has measured the text; after that the cached offsets are reused.
     */
    private boolean recalculate;
    /**
     * These offsets are relative to shape.x and shape.y, not absolute positions.
     */
    private int iconX;
    private int iconY;
    private int textX;
    private int textY;

    public TitleBarStep(int x, int y, String text, BufferedImage icon) {
        super(new Rectangle(x, y, 250, 51));
        this.icon = icon;
        this.text = text;
        recalculate = true;
        isSelected = false;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (recalculate) {
            int magicSeven = 6;
            int iconPadding = 10;

            // The same font as the draw below is set before measuring, so the measured width
            // matches the drawn text.
            g.setFont(DefinedFonts.Text18);

            int textWidth = GraphicsUtility.getWidth(g, text);
            int contentWidth = icon.getWidth() + iconPadding + textWidth;
            // This centers icon plus text, then shifts 10 pixels left. With a 32-pixel icon and
            // 80-pixel text, contentWidth is 122, so startX = 125 - 61 - 10 = 54 and textX = 54 +
            // 32 + 10 = 96.
            int startX = Utils.half(shape.width) - Utils.half(contentWidth) - 10;
            iconX = startX;
            iconY = Utils.half(shape.height) - Utils.half(icon.getHeight());
            textX = startX + icon.getWidth() + iconPadding;
            // The text baseline is set a fixed 6 pixels below the vertical middle.
            textY = Utils.half(shape.height) + magicSeven;
            recalculate = false;
        }

        if (isSelected) {
            g.setColor(new Color(0x5b4820));
            g.fill(shape);
        }

        g.drawImage(icon, shape.x + iconX, shape.y + iconY, null);

        g.setFont(DefinedFonts.Text18);
        g.setColor(DefinedColors.PanelText);

        g.drawString(text, shape.x + textX, shape.y + textY);
    }
}
