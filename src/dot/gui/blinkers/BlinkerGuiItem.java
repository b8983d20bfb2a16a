/*
 * A notification button that pre-renders two images at its scaled size, each holding a background
 * and the centred title. While the mouse is inside, the image drawn with the hover background is
 * shown; otherwise the plain one is shown. Pressing the button runs its command. Because both
 * images are prepared in redraw, drawing a frame only copies an image.
 */
package dot.gui.blinkers;

import dot.data.ImageBank;
import dot.gui.DefinedFonts;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class BlinkerGuiItem extends UxConcreteElement implements Redrawable {

	private LocalizableText				title;
	private final ICommand				command;
	private final BufferedImage			onImage;
	private final BufferedImage			offImage;

	public BlinkerGuiItem(LocalizableText title, ICommand command) {
		// The base size of 180 by 34 is scaled to the UI before the images are allocated, so both
		// images match the on-screen size.
		super(new Rectangle(0, 0, 180, 34));
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.title = title;
		this.command = command;
		this.onImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height,
				6);
		this.offImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height,
				6);
		redraw();
	}

	@Override
	public void redraw() {

		Graphics2D gOn = this.onImage.createGraphics();
		GraphicsUtility.setRenderingTips(gOn);
		BufferedImage background = ImageBank.instance.getImageUIScaledAlias(
				"ui_notificationscroll_hover");
		prepareImage(gOn, background);

		Graphics2D gOff = this.offImage.createGraphics();
		GraphicsUtility.setRenderingTips(gOff);
		BufferedImage backgroundHover = ImageBank.instance.getImageUIScaledAlias(
				"ui_notificationscroll");
		prepareImage(gOff, backgroundHover);

	}

	private void prepareImage(Graphics2D g, BufferedImage background) {
		if (background != null) {
			g.drawImage(background, this.shape.x, this.shape.y, null);
		} else {
			// When the background image cannot be found, the shape is filled with a flat colour
			// instead, so the title still has a backdrop.
			g.setColor(new Color(12561263));
			g.fill(this.shape);
		}

		g.setColor(Color.black);

		g.setFont(Utils.uiScale(DefinedFonts.Text18));
		// A null title is replaced with "Empty" and the replacement is kept for later redraws.
		if (this.title == null) {
			this.title = LocalizableText.T("Empty");
		}
		String title = this.title.localText();

		int textWidth = GraphicsUtility.getWidth(g, title);

		int exclaimWidth = Utils.uiScale(12);

		// Titles wider than 130 scaled units switch to the 16-point font and a 14-unit inset
		// instead of 12, to fit inside the scroll.
		if (textWidth > Utils.uiScale(130)) {
			exclaimWidth = Utils.uiScale(14);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
		}

		// The title is centred within the span from the inset to the button width minus the inset,
		// on a baseline 22 scaled units down.
		GraphicsUtility.drawCenteredString(g, title, exclaimWidth, Utils.uiScale(22),
				this.shape.width - exclaimWidth);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// A press is reported as handled even when there is no command to run.
		if (this.command == null) {
			return true;
		}
		this.command.execute();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		// Only a stored image is chosen here; nothing is re-rendered while hovering.
		if (this.isMouseInside) {
			g.drawImage(this.onImage, this.shape.x, this.shape.y, null);
		} else {
			g.drawImage(this.offImage, this.shape.x, this.shape.y, null);
		}
	}

}
