/*
 * Draws a fixed-size translucent banner with one line of centered text near the bottom of the
 * screen. The constructor and resize position the rectangle from the screen size and repaint an
 * off-screen image. _draw then copies that image at the stored position.
 */
package dot.gui.textalert;

import dot.gui.DefinedFonts;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TextAlert extends UxAbstractElement implements ScreenSizeDependent {

	private final ScreenInfo screenInfo;
	private final String text;
	private final Rectangle shape = new Rectangle(0, 0, 486, 60);
	private BufferedImage image;

	public TextAlert (ScreenInfo screenInfo, String text) {
		this.screenInfo = screenInfo;

		visible = true;
		this.text = text;
		resize();
	}

	@Override
	public void resize() {
		// Centers the banner horizontally; for example, a 1920-wide screen gives (1920 - 486) / 2
		// = 717.
		shape.x = (int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2.0);
		shape.y = screenInfo.getScreenHeight() - 170;
		redraw();
	}

	public void redraw() {
		// The buffer is recreated only when it is missing or its height differs from the shape, so
		// repeated redraws reuse one image.
		if (image == null || shape.height != image.getHeight())
		{
			image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		}

		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// Clearing first erases the old pixels, so the 30% black fill does not darken further with
		// each redraw.
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, shape.width, shape.height);
		g.setComposite(AlphaComposite.SrcOver);
		g.setColor(new Color(0, 0, 0, 0.30f));
		g.fillRect(0, 0, shape.width, shape.height);
		g.setFont(DefinedFonts.Text20);
		g.setColor(Color.white);
		GraphicsUtility.drawCenteredString(g, text, 0, 35, shape.width);
		g.dispose();
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}
}
