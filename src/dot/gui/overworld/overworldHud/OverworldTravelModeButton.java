/*
 * Draws a fixed-size HUD button that shows a localized label over a background image, runs an
 * optional command when first pressed, and shows a tooltip from an optional creator while hovered.
 * Both the normal and the enabled looks are rendered once in the constructor. _draw picks between
 * them by the public isEnabled flag, which callers set, and adds a light overlay while the mouse
 * is inside.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.gui.DefinedFonts;
import dot.gui.TooltipCreator;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OverworldTravelModeButton extends UxConcreteElement {
	private final LocalizableText text;
	/**
	 * May be left null, in which case a press is still consumed but does nothing.
	 */
	public ICommand command;
	private final BufferedImage backgroundImage;
	public boolean isEnabled;
	private BufferedImage image;
	private BufferedImage enabledImage;
	private final TooltipCreator tooltipCreator;
	private UxConcreteElement toolTip;

	public OverworldTravelModeButton(int x, int y, LocalizableText text,
			BufferedImage backgroundImage, TooltipCreator tooltipCreator) {

		super(new Rectangle(x, y, 72, 32));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.text = text;
		this.backgroundImage = backgroundImage;

		this.tooltipCreator = tooltipCreator;
		createImage();
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		if (this.tooltipCreator == null) {
			return false;
		}

		// Skips rebuilding while this button's own tooltip is still the active one. If another
		// element has replaced it, the next mouse move creates and registers a fresh tooltip.
		if (this.toolTip != null && this.toolTip == GuiManager.Instance.activeTooltip) {
			return false;
		}
		this.toolTip = this.tooltipCreator.create(this, x, y);
		GuiManager.Instance.setTooltip(this, this.toolTip);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		if (this.toolTip != null) {
			// Removes the tooltip this button registered and forgets it, so the next hover builds
			// a new one.
			GuiManager.Instance.clearTooltip(this.toolTip);
			this.toolTip = null;
		}
		return true;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		if (command == null) {return true;}

		command.execute();
		return true;
	}

	private void createImage() {
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// ARGB with alpha 0xcc, a mostly opaque white shared by both image variants.
		Color textColor = new Color(0xccffffff, true);
		g.drawImage(backgroundImage, 0, 0, null);
		g.setColor(textColor);
		g.setFont(Utils.uiScale(DefinedFonts.Text15));

		String text = GameContextService.L(this.text);
		// The baseline sits 21 scaled units down inside the 32-unit-high button, and the label is
		// centred across the full width.
		GraphicsUtility.drawCenteredString(g, text, 0, Utils.uiScale(21), shape.width);
		this.image = newImage;

		BufferedImage enabledImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		g = enabledImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		g.drawImage(backgroundImage, 0, 0, null);
		// The enabled variant lays a translucent red wash (alpha 0x40) over the background before
		// the label is drawn, so the text colour itself is unchanged.
		g.setColor(new Color(0x40aa0000, true));
		g.fillRect(0, 0, shape.width, shape.height);

		g.setColor(textColor);
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		GraphicsUtility.drawCenteredString(g, text, 0, Utils.uiScale(21), shape.width);

		this.enabledImage = enabledImage;
	}

	@Override
	protected void _draw(Graphics2D g) {
		// Nothing is drawn until both pre-rendered variants exist.
		if (image == null || enabledImage == null) {return;}

		if (isEnabled)
			g.drawImage(enabledImage, shape.x, shape.y, null);
		else
			g.drawImage(image, shape.x, shape.y, null);

		if (isMouseInside) {
			g.setColor(new Color(1, 1, 1, 0.10f));
			g.fillRect(shape.x, shape.y, shape.width, shape.height);
		}
	}
}
