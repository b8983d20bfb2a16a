/*
 * A square button, 105 units before scaling, showing an icon above a caption. Highlighted and
 * normal looks are rendered once into two offscreen images by redraw in the constructor. _draw
 * then copies one of them depending on isHighlighted and adds a faint white overlay while the
 * mouse is inside. A mouse press or execute runs the action when one is set.
 */
package dot.gui;

import dot.data.ImageBank;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class LargeSquareButton extends UxConcreteElement {

    private final BufferedImage onImage;
    private final BufferedImage offImage;
    private final Font font;
    private Color highlightColor = new Color(0x655938);
    private Color backgroundColor = new Color(0x394245);

    private final ICommand action;
    private String text;
    private boolean isHighlighted;
    private int textOffset;
    private BufferedImage icon;
    private final String iconKey;
    private int iconX;

    public LargeSquareButton(ScreenInfo screenInfo, int x, int y, String text, String iconKey, ICommand action) {
        super(new Rectangle(x, y, 105, 105));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.text = text;
        this.action = action;
        isHighlighted = false;
        this.iconKey = iconKey;
        textOffset = -1;

        onImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        offImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        font = Utils.uiScale(DefinedFonts.Text16);
        redraw();
    }

    /**
     * _draw only copies these cached images, so a visual change appears only after redraw runs
     * again.
     */
    public void redraw() {
        Graphics2D onImageGraphics = onImage.createGraphics();
        GraphicsUtility.setRenderingTips(onImageGraphics);
        redraw(onImageGraphics, true);
        onImageGraphics.dispose();

        Graphics2D offImageGraphics = offImage.createGraphics();
        GraphicsUtility.setRenderingTips(offImageGraphics);
        redraw(offImageGraphics, false);
        offImageGraphics.dispose();
    }

    public void redraw(Graphics2D g, boolean isOn) {
        if (isOn) {
            g.setColor(highlightColor);
        } else {
            g.setColor(backgroundColor);
        }

        // This leaves a 2-pixel margin on each side; the border image drawn last covers the edge.
        g.fillRect(2, 2, shape.width - 4, shape.height - 4);
        g.setColor(new Color(0xFFFFFF));
        g.setFont(font);

        // The caption x is computed once (-1 marks "not yet") and reused for both images. Example:
        // width 105 and a text half-width of 30 give 22.
        if (textOffset == -1) {
            textOffset = (int)((shape.width / 2.0) - GraphicsUtility.getHalfWidth(g, text));
        }

        // The caption baseline sits 12 pixels above the bottom edge; this offset is not UI-scaled.
        int yOffset = shape.height - 12;
        g.drawString(text, textOffset, yOffset);

        // The icon is loaded and horizontally centered on first render, then cached for later
        // calls.
        if (icon == null) {
            icon = ImageBank.instance.getImageUIScaledAlias(iconKey);
            iconX = (int)Math.round((shape.width - icon.getWidth()) / 2.0);
        }

        g.drawImage(icon, iconX, Utils.uiScale(10), null);

        BufferedImage border = ImageBank.instance.getImageUIScaled("button_border");

        if (border != null) {
            g.drawImage(border, 0, 0, null);
        }
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (isHighlighted) {
            g.drawImage(onImage, shape.x, shape.y, null);
        } else {
            g.drawImage(offImage, shape.x, shape.y, null);
        }

        // The hover overlay is drawn over either image, so it shows whether or not the button is
        // highlighted.
        if (isMouseInside) {
            g.setColor(new Color(1f, 1f, 1f, 0.1f));
            g.fillRect(shape.x, shape.y, shape.width, shape.height);
        }
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // A press is reported as handled even when no action is set.
        if (action == null) {
            return true;
        }

        action.execute();
        return true;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlight(boolean value) {
        isHighlighted = value;
    }

    public void execute() {
        if (action == null) {
            return;
        }

        action.execute();
    }
}
