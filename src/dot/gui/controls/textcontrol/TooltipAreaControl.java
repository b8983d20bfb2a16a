/*
 * Marks an invisible rectangle that asks its TooltipCreator for a tooltip when the pointer moves
 * over it, and passes that tooltip to the GUI manager. The tooltip is cleared on exit. The area
 * can also draw an outline while it is hovered.
 */
package dot.gui.controls.textcontrol;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.TooltipCreator;

import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class TooltipAreaControl extends UxConcreteElement {
	private final GameContextService service;
	private final TooltipCreator tooltipCreator;

	private UxConcreteElement toolTip;

	public boolean showHighlight;

	public TooltipAreaControl(GameContextService service, int x, int y, int width, int height, TooltipCreator tooltipCreator) {
		super(new Rectangle(x, y, width, height));
		this.service = service;
		this.tooltipCreator = tooltipCreator;
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		if (tooltipCreator == null) {
			return false;
		}
		// The area rebuilds only when the manager's active tooltip is not the one it made. A
		// tooltip replaced from elsewhere comes back on the next move, while the area's own
		// tooltip is not rebuilt on every move.
		if (toolTip != null && toolTip == GuiManager.Instance.activeTooltip) {
			return false;
		}

		toolTip = tooltipCreator.create(this, x, y);
		GuiManager.Instance.setTooltip(this, toolTip);
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The outline appears only when both the pointer is inside and showHighlight is set;
		// otherwise nothing is drawn.
		if (isMouseInside && showHighlight) {
			g.setColor(DefinedColors.PanelBorderHighlight);
			g.draw(shape);
		}
	}

	@Override
	protected boolean _mouseEntered(int x, int y) {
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
}
