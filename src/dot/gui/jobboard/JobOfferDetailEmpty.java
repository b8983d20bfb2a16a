/*
 * A placeholder card for grid slots that have no offer. It pre-renders a faded paper background of
 * its own size once, in the constructor, and draws that image at its position. It has no text and
 * no child controls.
 */
package dot.gui.jobboard;

import dot.GameContextService;
import dot.gui.PanelBuilder;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class JobOfferDetailEmpty extends UxConcreteElement {

	// UI Stuff
	private BufferedImage image;

	public JobOfferDetailEmpty(
		int x, int y,
		int width, int height,
		GameContextService service) {
		super(new Rectangle(x, y, width, height));

		// Do the initial refresh.
		refresh();
	}

	private void refresh() {
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// Draw image.
		BufferedImage background = PanelBuilder.getPaperBackground(shape.width, shape.height);
		// The paper background is faded with a factor of .2 so that empty slots look different
		// from real offer cards.
		background = GraphicsUtility.fadeImage(background, .2f);
		g.drawImage(background, 0, 0, null);

		image = newImage;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image != null)
			g.drawImage(image, shape.x, shape.y, null);
	}
}
