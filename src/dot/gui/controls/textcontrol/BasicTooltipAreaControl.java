/*
 * Provides an invisible rectangular area that shows a simple title-and-text tooltip while the
 * mouse is over it.
 */
package dot.gui.controls.textcontrol;

import dot.GameContextService;
import dot.gui.SimpleToolTip;

import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class BasicTooltipAreaControl extends UxConcreteElement
{
	private final GameContextService service;
	private LocalizableText tooltipTitle;
	private LocalizableText tooltipText;
	private SimpleToolTip toolTip;

	public BasicTooltipAreaControl(GameContextService service, int x, int y, int width,
			int height, LocalizableText tooltipTitle, LocalizableText tooltipText)
	{
		super(new Rectangle(x, y, width, height));
		this.service = service;
		this.tooltipTitle = tooltipTitle;
		this.tooltipText = tooltipText;
	}

	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		// Builds the tooltip only once per hover, and later moves reuse it until the mouse leaves.
		if (toolTip != null)
			return true;

		toolTip = new SimpleToolTip(tooltipTitle, tooltipText, x, y);
		service.toolTipPositionService.placeLeftRightTop(toolTip, this);
		GuiManager.Instance.setTooltip(this, toolTip);
		return true;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
	}

	@Override
	protected boolean _mouseEntered(int x, int y)
	{
		// Claims the enter event and does nothing else; the tooltip waits for the first move.
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y)
	{
		// Clears only this control's own tooltip and drops the reference, so the next hover
		// creates a new one.
		if (toolTip != null)
		{
			GuiManager.Instance.clearTooltip(toolTip);
			toolTip = null;
		}

		return true;
	}
}
