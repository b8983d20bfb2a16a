/*
 * Base for side panes: computes the pane height from the screen, draws a centered title with a
 * shadow, and paints a pane background cached in an offscreen image the size of the element's
 * shape. The cached image is reused on later frames and rebuilt only when it is missing or
 * redrawBackground is set. A subclass whose shape or background changes must therefore set that
 * flag.
 */
package dot.gui;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

public abstract class UxSidePane extends UxClosableElement {

    /**
     * Forces the cached background to be rebuilt on the next draw; the two methods that draw at
     * the shape's position clear it again.
     */
    protected boolean redrawBackground;
    
    private BufferedImage backgroundImage;
    public static final int SIDE_PANE_WIDTH = 352;

    public UxSidePane(Rectangle rectangle) {
        super(rectangle);
    }

    /**
     * Screen height minus a 30-pixel scaled menu height, never below 1; e.g. 720 at scale 1 gives
     * 690.
     */
    public static int getSidePaneHeight(ScreenInfo screenInfo) {
        int windowHeight = screenInfo.getScreenHeight();
        int menuHeight = Utils.uiScale(30);

        int height =  windowHeight - menuHeight;
        if (height < 1) {
            height = 1;
        }
        
        return height;
    }

    /**
     * y is relative to the pane's top, and x is the pane's left edge.
     */
    protected void drawTitle(Graphics2D g, String text, int y) {
        drawTitle(g, text, shape.x, shape.y + y);
    }
    
    /**
     * Centers the text within the pane width starting at x and draws it twice: black, one pixel
     * down and right, as a shadow, then in the title color on top.
     */
    protected void drawTitle(Graphics2D g, String text, int x, int y) {
        g.setFont(Utils.uiScale(DefinedFonts.PaneTitle));
        int offset = GraphicsUtility.getHalfWidth(g, text);
        int halfWidth = (int) Math.round(((double) shape.width) / 2);
        int xPos = x + halfWidth - offset;
        int yPos = y;

        TextLayout textLayout = new TextLayout(text, Utils.uiScale(DefinedFonts.PaneTitle), g.getFontRenderContext());

        g.setPaint(Color.BLACK);
        textLayout.draw(g, xPos + 1, yPos + 1);

        g.setColor(DefinedColors.PanelTitle);
        textLayout.draw(g, xPos, yPos);
    }

    /** Draws the background of the pane at the given position.
     * 
     * @param subtitlePosition position of the subtitle section, or -1 for none
     */
    protected void drawPaneBackgroundWithSubtitle(Graphics g, int x, int y, int subtitlePosition) {
        // Unlike the other two methods, this one leaves redrawBackground set, so while the flag is
        // true the image is rebuilt on every call. The image is drawn at the given x and y, not at
        // the shape's position.
        if (backgroundImage == null || redrawBackground) {
            backgroundImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
            Graphics2D backgroundImageGraphics = backgroundImage.createGraphics();
            GraphicsUtility.drawPaneBackground(backgroundImageGraphics, shape, subtitlePosition);
            backgroundImageGraphics.dispose();
        }
        g.drawImage(backgroundImage, x, y, null);
    }

    protected void drawPaneBackgroundWithSubtitle(Graphics g, int subtitlePosition) {
        if (backgroundImage == null || redrawBackground) {
            backgroundImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
            Graphics2D backgroundImageGraphics = backgroundImage.createGraphics();
            GraphicsUtility.drawPaneBackground(backgroundImageGraphics, shape, subtitlePosition);
            backgroundImageGraphics.dispose();
            redrawBackground = false;
        }
        g.drawImage(backgroundImage, shape.x, shape.y, null);
    }

    protected void drawPaneBackground(Graphics g) {
        if (backgroundImage == null || redrawBackground) {
            backgroundImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
            Graphics2D backgroundImageGraphics = backgroundImage.createGraphics();
            GraphicsUtility.drawPaneBackground(backgroundImageGraphics, shape, -1);
            backgroundImageGraphics.dispose();
            redrawBackground = false;
        }
        g.drawImage(backgroundImage, shape.x, shape.y, null);
    }
}
