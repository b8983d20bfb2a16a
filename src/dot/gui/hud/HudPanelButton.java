/*
 * A HUD button that pre-renders two images of itself and runs an ICommand on the first mouse
 * press. One image is shown while the button is hovered and enabled, the other at all other times.
 * redraw fills both buffers with the icon and the centered label, so _draw only copies one buffer
 * and does no text layout per frame. Hover tooltips come from an optional TooltipCreator, are
 * shown through the delayed-tooltip service and are cleared when the mouse leaves.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.DefinedFonts;
import dot.gui.TooltipCreator;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class HudPanelButton extends UxConcreteElement implements Redrawable {
	// The Mouse command
	private ICommand command;
	private BufferedImage onImage, offImage;
	private final BufferedImage icon;
	private final GameContextService service;
	
	private final String iconStr;
	
	public boolean isDisabled;
	
	private final String name;

	public TooltipCreator tooltipCreator = null;
	private UxConcreteElement toolTip = null;

	public HudPanelButton(GameContextService service, final int xPos, final int yPos, final String icon, final String name,
			final ICommand command, final int width, final TooltipCreator tooltipCreator) {
		// The width arrives already scaled, but the height is the unscaled Hud.MENU_HEIGHT. The
		// next line scales it, and the buffers below are created after that so they match the
		// final shape.
		super(new Rectangle(xPos, yPos, width, Hud.MENU_HEIGHT));

		shape.height = Utils.uiScale(shape.height);
		this.command = command;
		isDisabled = false;
		this.tooltipCreator = tooltipCreator;

		this.service = service;
		this.iconStr = icon;
		this.name = name;

		this.icon = Utils.uiScale(ImageBank.instance.getImageSafe(icon));
		onImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
		offImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
		redraw();
	}

	@Override
	protected void _draw(final Graphics2D g) {
		// The hover case uses offImage, which redraw gives a faint white wash; onImage is used
		// when not hovered or when disabled.
		if (isMouseInside && !isDisabled) {
			g.drawImage(offImage, shape.x, shape.y, null);
		} else
			g.drawImage(onImage, shape.x, shape.y, null);
	}

	@Override
	public void redraw() {
		final Graphics2D onGraphics = onImage.createGraphics();
		GraphicsUtility.setRenderingTipsNice(onGraphics);
		onGraphics.drawImage(icon, 0, 0, null);
		// Label colour is white at 75% opacity, the same in both buffers.
		onGraphics.setColor(new Color(1, 1, 1, .75f));
		onGraphics.setFont(Utils.uiScale(DefinedFonts.Text15));
		GraphicsUtility.drawCenteredString(onGraphics, name, 0, Utils.uiScale(21), shape.width);
		onGraphics.dispose();

		final Graphics2D offGraphics = offImage.createGraphics();
		GraphicsUtility.setRenderingTipsNice(offGraphics);
		
		offGraphics.drawImage(icon, 0, 0, null);
		// A 7% white wash over the whole button forms the hover highlight. The label is drawn
		// after it so the text is not dimmed.
		offGraphics.setColor(new Color(1, 1, 1, .07f));
		offGraphics.fillRect(0, 0, shape.width, shape.height);
		
		offGraphics.setColor(new Color(1, 1, 1, .75f));
		offGraphics.setFont(Utils.uiScale(DefinedFonts.Text15));
		GraphicsUtility.drawCenteredString(offGraphics, name, 0, Utils.uiScale(21), shape.width);
		offGraphics.dispose();
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// A disabled button returns true just like an enabled one but skips the command.
		if (isDisabled)
			return true;
		command.execute();
		return true;
	}

	@Override
	protected boolean _mouseEntered(int x, int y) {
		return false;
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		if (tooltipCreator == null)
			return false;
		// Once the tooltip built on an earlier move has become the active one, further moves
		// inside the button do not replace it.
		if (toolTip != null && toolTip == GuiManager.Instance.activeTooltip)
			return false;
		
		toolTip = tooltipCreator.create(this, x, y);
		// The icon key identifies this request to the delayed-tooltip service, which shows it
		// after a delay of 300.
		service.guiCreationService.showTooltipAfterDelay(iconStr, toolTip, this, 300);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		// Clears the global tooltip only when this button has built one, then forgets it so the
		// next hover builds a new one.
		if (toolTip != null) {
			GuiManager.Instance.clearTooltip();
			toolTip = null;
		}
		return true;
	}

}
