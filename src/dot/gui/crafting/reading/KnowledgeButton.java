/*
 * Draws a fixed tile, 130 by 70 before UI scaling, with a knowledge name, its icon and an amount.
 * The tile is pre-rendered once in the constructor into image. Mouse movement shows a tooltip
 * through GuiManager, and leaving the tile clears it.
 */
package dot.gui.crafting.reading;

import dot.data.ImageBank;
import dot.gui.DefinedFonts;
import dot.gui.TooltipCreator;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class KnowledgeButton extends UxConcreteElement {

	private final String icon;
	private final String name;
	private final int amount;
	private BufferedImage image;
	private final TooltipCreator tooltipCreator;
	private UxConcreteElement toolTip;

	public KnowledgeButton(int x, int y, String icon, String name, int amount, TooltipCreator tooltipCreator) {
		super(new Rectangle(x, y, 130, 70));

		// The base size is passed to super unscaled and then scaled here, before createImage reads
		// it.
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.icon = icon;
		this.name = name;
		this.amount = amount;
		this.tooltipCreator = tooltipCreator;
		createImage();
	}


	@Override
	protected boolean _mouseMoved(int x, int y) {
		// Without a creator the button shows no tooltip and does not claim the move.
		if (tooltipCreator == null) return false;

		// While this button's tooltip is still the active one, further moves don't rebuild it.
		if (toolTip != null) {
			if (toolTip == GuiManager.Instance.activeTooltip) {
				// Do nothing.
				return false;
			}
		}

		toolTip = tooltipCreator.create(this, x, y);

		GuiManager.Instance.setTooltip(this, toolTip);

		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		if (toolTip != null) {
			GuiManager.Instance.clearTooltip(toolTip);

			toolTip = null;
		}

		return true;
	}


	private void createImage() {
		// The image matches the scaled shape, so the text and icon offsets below are relative to
		// the tile.
		image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);

		Graphics2D g = image.createGraphics();

		GraphicsUtility.setRenderingTips(g);

		g.setFont(Utils.uiScale(DefinedFonts.Text18));
		g.setColor(Color.WHITE);

		GraphicsUtility.drawCenteredString(g, name, 0, Utils.uiScale(25), shape.width);

		// Let's print the knowledge icon. Set the icon and then draw.
		BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(this.icon);

		g.drawImage(icon, Utils.uiScale(40), Utils.uiScale(36), null);

		g.setFont(Utils.uiScale(DefinedFonts.Text22Bold));
		g.setColor(new Color(0x69ADFA));
		
		// The amount is fixed when the tile is rendered; a new value needs a new button.
		g.drawString("" + amount, Utils.uiScale(70), Utils.uiScale(57));
		g.dispose();
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The hover outline is drawn before the image, so the image is drawn over the outline.
		if (isMouseInside) {
			g.setColor(new Color(0x4FFFFFFF, true));
			g.draw(shape);
		}
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}

}
