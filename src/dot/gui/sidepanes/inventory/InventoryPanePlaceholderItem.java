/*
 * Draws a fixed-height inventory row that shows only a text label. Both looks are rendered once
 * into off-screen images, one with a faint outline for hover and one without. _draw just copies
 * whichever image matches isMouseInside, and the images change only when redraw is called again.
 */
package dot.gui.sidepanes.inventory;

import dot.gui.DefinedFonts;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class InventoryPanePlaceholderItem extends UxConcreteElement implements Redrawable
{

    private final BufferedImage onImage;
    private final BufferedImage offImage;
    private String text;

    public InventoryPanePlaceholderItem(int x, int y, int width, String text)
    {
        // The base height of 26 and the given width are scaled after the superclass receives the
        // rectangle. The images below are therefore sized from the scaled values.
        super(new Rectangle(x, y, width, 26));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.text = text;
        onImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        offImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        // Rendered once here so the first draw never shows blank images.
        this.redraw();
    }

    @Override
    public void redraw()
    {
        Graphics2D onImageGraphics = onImage.createGraphics();
        GraphicsUtility.setRenderingTips(onImageGraphics);
        // Each image gets its own Graphics2D with rendering hints set, which is disposed once that
        // image is painted.
        redraw(onImageGraphics, true);
        onImageGraphics.dispose();
        Graphics2D offImageGraphics = offImage.createGraphics();
        GraphicsUtility.setRenderingTips(offImageGraphics);
        redraw(offImageGraphics, false);
        offImageGraphics.dispose();
    }

    private void redraw(Graphics2D g, boolean isOn)
    {
        // The background fill, a lighter line on row 1 and a darker line on the last row give the
        // row its bevel.
        g.setColor(new Color(0x2F3739));
        g.fillRect(0, 0, shape.width, shape.height);

        g.setColor(new Color(0x3D4548));
        g.drawLine(0, 1, shape.width, 1);

        g.setColor(new Color(0x252C2F));
        g.drawLine(0, shape.height - 1, shape.width, shape.height - 1);

        if (isOn)
        {
            g.setColor(new Color(1f,1f,1f,0.2f));
            // drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the hover outline
            // inside the image.
            g.drawRect(0, 0, shape.width - 1, shape.height - 1);
        }

        g.setFont(DefinedFonts.Text17);
        g.setColor(new Color(0x7B8082));
        // The label is drawn at a scaled offset of 28 across and 19 down from the image's corner.
        g.drawString(text, Utils.uiScale(28), Utils.uiScale(19));

    }

    @Override
    protected void _draw(Graphics2D g)
    {
        if (isMouseInside)
        {
            g.drawImage(onImage, shape.x, shape.y, null);
        }
        else
        {
            g.drawImage(offImage, shape.x, shape.y, null);
        }
    }
}
