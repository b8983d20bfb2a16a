/*
 * A non-interactive header element that draws a localized category title in white; both draw paths
 * share drawShared, and the override path subtracts the owning pane's scroll offsets from the
 * element's position.
 */
package dot.gui.sidepanes.stats;

import static dot.gui.DefinedFonts.Text16;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.gui.inventory.ItemToolTip;

import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class StatCategoryDisplay extends UxConcreteElement
{
	private final ScreenInfo screenInfo;
	private final GameContextService service;
	
	private LocalizableText text;
	ItemToolTip toolTip = null;
	
	public StatCategoryDisplay(ScreenInfo screenInfo, 
		int x, int y,
		int width,
		LocalizableText text,
		GameContextService service)
	{
		// The rectangle is built with unscaled sizes and then both width and height go through
		// uiScale, so the box is 18 scaled units high.
		super(new Rectangle(x, y, width, 18));
		shape.width = uiScale(shape.width);
		shape.height = uiScale(shape.height);
		this.screenInfo = screenInfo;
		this.service = service;
		
		this.text = text;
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
		g.setFont(uiScale(Text16));
		
		g.setColor(Color.white);

		String text = this.text.localText();
		
		// The baseline sits 15 below the top of the 18-high box, inset 4 from the left edge.
		g.drawString(text, x + uiScale(4), y + uiScale(15));
	}
}
