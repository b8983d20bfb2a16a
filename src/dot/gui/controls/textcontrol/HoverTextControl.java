/*
 * Draws a plain text link that changes colour under the mouse, switches the cursor to its action
 * form while hovered and runs command on a click. An optional tooltipCreator supplies the tooltip,
 * which this control keeps so it can clear it on exit. On the first draw the width is fitted to
 * the text and the baseline is centred in the scaled 23-pixel height.
 */
package dot.gui.controls.textcontrol;

import dot.GameContextService;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.TooltipCreator;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class HoverTextControl extends UxConcreteElement
{
	private final String text;
	private final GameContextService service;
	public Font textFont;
	public Color textColor;
	public Color hoverTextColor;
	public ICommand command;
	public boolean widthRecalculated;
	/**
	 * While this is null, no tooltip is shown.
	 */
	public TooltipCreator tooltipCreator = null;
	private UxConcreteElement toolTip;
	private int textOffsetY;

	public HoverTextControl(GameContextService service, int x, int y, int width, String text)
	{
		super(new Rectangle(x, y, width, Utils.uiScale(23)));

		this.service = service;
		this.text = text;
		this.widthRecalculated = false;

		this.textFont = DefinedFonts.Text16;
		this.textColor = DefinedColors.PanelText;
		this.hoverTextColor = DefinedColors.LinkTextHover;
		this.textOffsetY = Utils.uiScale(18);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		if (command == null)
			return true;

		command.execute();
		return true;
	}

	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		if (tooltipCreator == null)
			return false;

		// the tooltip already exists and is the one being displayed,
		// so there is nothing to create
		if (toolTip != null && toolTip == GuiManager.Instance.activeTooltip)
			return false;

		// Reached on the first move, or after another tooltip has replaced this one as the active
		// tooltip.
		toolTip = tooltipCreator.create(this, x, y);
		GuiManager.Instance.setTooltip(this, toolTip);
		return true;
	}

	@Override
	protected boolean _mouseEntered(int x, int y)
	{
		CursorService cursorService = service.cursorService;
		// Passes this control as the source, so the clear call on exit can be matched to it.
		cursorService.setAsAction(this);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y)
	{
		CursorService cursorService = service.cursorService;
		cursorService.clearIfSource(this);

		if (toolTip != null)
		{
			GuiManager.Instance.clearTooltip(toolTip);
			toolTip = null;
		}

		return true;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		if (text == null)
			return;

		if (isMouseInside)
		{
			g.setColor(hoverTextColor);
		}
		else
		{
			g.setColor(textColor);
		}

		g.setFont(textFont);

		if (!widthRecalculated)
		{
			FontMetrics metrics = g.getFontMetrics();
			int textWidth = metrics.stringWidth(text);
			// Computes the centred baseline once, together with the width, from the current font's
			// metrics.
			textOffsetY = GraphicsUtility.getTextCenteredYOffset(g, shape.height);
			this.shape.width = textWidth + Utils.uiScale(10);
			widthRecalculated = true;
		}

		g.drawString(text, shape.x, shape.y + textOffsetY);
	}
}
