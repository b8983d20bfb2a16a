/*
 * Renders a titled tooltip into an off-screen image once, then draws that cached image each frame.
 * The constructor scales a 270x200 box by the UI scale and calls refresh, which runs createImage
 * more than once. Each pass paints the background, title and description through the tool-tip
 * render service, then stores the measured bottom as the new height, so a later pass paints onto
 * an image of the right size. _draw only copies the cached image to the current position, so
 * changed text or size shows only after refresh.
 */
package dot.gui;

import dot.GameContextService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SimpleToolTip extends UxConcreteElement {

    private final LocalizableText title;
    private final LocalizableText text;
    private final boolean adjustWidth;
    private BufferedImage image;
    
    public SimpleToolTip(final LocalizableText title, final LocalizableText text, final int x, final int y, final boolean adjustWidth) {
        super(new Rectangle(x, y, 270, 200));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);
        this.title = title;
        this.text = text;
        this.adjustWidth = adjustWidth;
        this.refresh();
    }
    public SimpleToolTip(final LocalizableText title, final LocalizableText text, final int x, final int y) {
        this(title, text, x, y, false);
    }

    protected void refresh() {
        this.createImage();
        // The first pass came out taller than a scaled 195, so the box is widened by a scaled 60
        // and drawn again with the wider width.
        if (this.shape.height > Utils.uiScale(195)) {
            this.shape.width += Utils.uiScale(60);
            this.createImage();
        }
        // This last pass paints onto an image sized to the height measured by the pass before it.
        this.createImage();
    }
    
    private void createImage() {
        final var service = GameContextService.serviceLocator;
        var renderService = service.toolTipRenderService;
        if (renderService == null) {
            renderService= new ToolTipRenderService(service);
        }

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 5);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        renderService.drawBackground(g, this.shape.width, this.shape.height);

        int yAt = 0;
        if (this.title != null) {
            String title = this.title.localText();
            yAt = renderService.drawTitle(g, title, this, yAt);

            if (this.adjustWidth) {
                FontMetrics fontMetrics = g.getFontMetrics();
                int padding = Utils.uiScale(16);
                int width = fontMetrics.stringWidth(title) + (padding * 2);
                // If the title plus a scaled 16 of padding on each side is wider than the box, the
                // box grows to that width and this context is disposed. Drawing then starts over,
                // and the new pass finds the width sufficient when the title measures the same.
                if (this.shape.width < width){
                    this.shape.width = width;
                    g.dispose();
                    this.createImage();
                    return;
                }
            }
        }

        if (this.text != null) {
            String text = this.text.localText();
            yAt = renderService.drawDescription(g, text, this, yAt);
        }

        // A scaled 13 of bottom margin is added before the running y becomes the tooltip height.
        yAt += Utils.uiScale(13);
        g.dispose();
        this.shape.height = yAt;
        this.image = newImage;
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(this.image, this.shape.x, this.shape.y, null);
    }
}
