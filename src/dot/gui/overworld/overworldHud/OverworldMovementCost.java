/*
 * Shows the current overworld travel time in hours inside a 110 by 32 box (UI-scaled). The time is
 * read from service.overworldData.movementDetails on every draw, so it follows travel-mode changes
 * without a refresh. Hovering builds a new tooltip on each mouse move, placed beside or above the
 * box, and leaving the box clears it.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class OverworldMovementCost extends UxConcreteElement {

	private final GameContextService service;
	private final ScreenInfo screenInfo;
	private final Font font;

	private OverworldMovementCostToolTip toolTip;

	public OverworldMovementCost(GameContextService service, int x, int y) {
		// x and y arrive already scaled from the HUD; only the width and height are scaled here.
		super(new Rectangle(x, y, 110, 32));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.screenInfo = service.gameStateManager;
		this.service = service;
		this.font = Utils.uiScale(DefinedFonts.RiseOfKingdom20);

	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// No tooltip while this element is the one being dragged; returning false leaves the event
		// unhandled.
		if (GuiManager.Instance.dragElement == this)
			return false;

		// Replaced on every move, so the tooltip follows the cursor; the field keeps the latest
		// one for _mouseExited to clear.
		toolTip = new OverworldMovementCostToolTip(x, y, service);
		service.toolTipPositionService.placeRightLeftTop(toolTip, this);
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

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(DefinedColors.PanelBorder);
		g.fillRect(shape.x, shape.y, shape.width - 4, shape.height - 4);
		g.setColor(DefinedColors.PanelBackground);
		g.fillRect(shape.x, shape.y, shape.width, shape.height);

		g.setColor(DefinedColors.PanelText);
		g.setFont(font);
		var movementDetails = service.overworldData.movementDetails;
		// Nothing is printed until movement details have been computed; the text is centered
		// across the box width.
		if (movementDetails != null) {
			var text = GameContextService.L("%1$s hours", movementDetails.movementTimeInHours);
			GraphicsUtility.drawCenteredString(//
					g, text, shape.x, shape.y + Utils.uiScale(23), shape.width);
		}

	}

}
