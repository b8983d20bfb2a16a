/*
 * One text row in the stats pane: it draws a preformatted label and value string, turns yellow
 * while the mouse is over it, and on mouse movement builds a StatToolTip for its stat and hands it
 * to the GUI manager, clearing it again when the mouse leaves. The string is fixed at
 * construction, so a changed value needs a new element.
 */
package dot.gui.sidepanes.stats;

import static dot.gui.DefinedFonts.Text15;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.data.StatModifierType;

import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class StatDisplay extends UxConcreteElement
{
	private final ScreenInfo screenInfo;
	private final GameContextService service;
	private final StatModifierType statModifierType;
	
	private final String text;
	private StatToolTip toolTip = null;
	
	public StatDisplay(ScreenInfo screenInfo, 
		int x, int y,
		int width,
		String text,
		StatModifierType statModifierType,
		GameContextService service)
	{
		// Only the height is scaled here; the width is used as given.
		super(new Rectangle(x, y, width, 18));
		shape.height = uiScale(shape.height);
		this.screenInfo = screenInfo;
		this.service = service;
		this.statModifierType = statModifierType;
		
		this.text = text;
	}
	
	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		// No tooltip is shown while this element is the one being dragged.
		if (GuiManager.Instance.dragElement == this) { return false; }
		
		// A new tooltip is built on each mouse move and placed 30 right of the row and just below
		// it, or above it when it would pass the screen bottom, clamped at 0. Example: row at y
		// 500 with height 18, tooltip height 200, screen 600: 519 + 200 > 600, so y becomes
		// max(500 - 2 - 200, 0) = 298.
		toolTip = new StatToolTip(x, y, statModifierType, service);
		int tooltipX = this.shape.x + uiScale(30);
		int tooltipY = this.shape.y + shape.height + 1;
		if (tooltipY + toolTip.shape.height > screenInfo.getScreenHeight())
		{
			tooltipY = Math.max(this.shape.y - 2 - toolTip.shape.height, 0);
		}
		toolTip.move(tooltipX, tooltipY);
		GuiManager.Instance.setTooltip(this, toolTip);
		
		return true;
	}
	
	@Override
	protected boolean _mouseExited(int x, int y)
	{
		if (toolTip != null)
		{
			GuiManager.Instance.clearTooltip(toolTip);
			toolTip = null;
		}
		return true;
	}
	
	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{
		drawShared(g, shape.x - xOffset, shape.y - yOffset);
	}
	
	@Override
	protected void _draw(Graphics2D g)
	{
		drawShared(g, shape.x, shape.y);
	}
	
	private void drawShared(Graphics2D g, int x, int y)
	{
		if (isMouseInside)
		{
			g.setColor(Color.yellow);
		}
		else
		{
			g.setColor(Color.white);
		}

		g.setFont(uiScale(Text15));
		g.drawString(text, x + uiScale(4), y + uiScale(15));
	}
}
