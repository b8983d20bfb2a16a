/*
 * A fixed-size tile in the stats pane showing a stat's icon and formatted value. The icon is
 * fetched once in the constructor, and the first draw renders background, border, icon and text
 * into a cached image that later draws reuse; since text and icon are final, the cache stays valid
 * for the tile's life. Hovering adds a yellow outline and shows a StatToolTip placed the same way
 * as for text rows.
 */
package dot.gui.sidepanes.stats;

import static dot.gui.DefinedFonts.Text15;
import static dalrovel.Utils.drawStringCentered;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.StatModifierType;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class StatIconDisplay extends UxConcreteElement
{
	private final ScreenInfo screenInfo;
	private final GameContextService service;
	private final StatModifierType statModifierType;
	
	private final String text;
	private final BufferedImage icon;
	private StatToolTip toolTip = null;
	/**
	 * Built lazily by createImage on the first draw and never rebuilt afterwards.
	 */
	private BufferedImage image;
	
	public StatIconDisplay(ScreenInfo screenInfo, 
		int x, int y,
		String text,
		StatModifierType statModifierType,
		GameContextService service)
	{
		// 74 by 29 before scaling; CharacterStats uses the same 29 height when it closes a partly
		// filled row.
		super(new Rectangle(x, y, 74, 29));
		shape.width = uiScale(shape.width);
		shape.height = uiScale(shape.height);
		this.screenInfo = screenInfo;
		this.service = service;
		this.text = text;
		this.statModifierType = statModifierType;
		this.icon = ImageBank.instance.getImageUIScaledAliasSafe(
			statModifierType.icon);
	}
	
	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		if (GuiManager.Instance.dragElement == this) { return false; }
		
		// Placed 30 right of the tile's left edge and just below it, flipped above and clamped at
		// 0 when it would pass the screen bottom.
		toolTip = new StatToolTip(x, y, statModifierType, service);
		int tooltipX = this.shape.x + uiScale(30);
		int tooltipY = this.shape.y + shape.height + 1;
		if (tooltipY + toolTip.shape.height > screenInfo.getScreenHeight())
		{
			tooltipY = Math.max(0, this.shape.y - 2 - toolTip.shape.height);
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
		if (image == null) { createImage(); }
		g.drawImage(image, x, y, null);
		
		if (isMouseInside)
		{
			g.setColor(Color.yellow);
			// The outline is drawn over the cached image on each paint, so hovering needs no
			// rebuild.
			g.drawRect(x, y, shape.width, shape.height);
			
		}
	}
	
	/**
	 * Paints into an offscreen image the size of the tile: a filled background, a one-pixel border
	 * just inside its edge, the icon at the left, and the value text.
	 */
	private void createImage()
	{
		int offSet = uiScale(0);
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(
			shape.width + offSet * 2, shape.height + offSet * 2, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		int x = offSet;
		int y = offSet;
		g.setColor(new Color(0x242C2E));
		g.fillRect(x, y, shape.width, shape.height);
		
		g.setColor(new Color(0x15191A));
		g.drawRect(x, y, shape.width - 1, shape.height - 1);
		
		int iconWidth = 0;
		if (icon != null)
		{
			// Center on height
			int iconY = y + (shape.height - icon.getHeight()) / 2;
			g.drawImage(icon, x, iconY, null);
			iconWidth = icon.getWidth();
		}
		
		g.setFont(uiScale(Text15));
		g.setColor(Color.white);
		
		// The width left after the icon and an x 2 left of the icon's right edge go to
		// drawStringCentered, placing the text in the area beside the icon; with no icon the full
		// tile width is used.
		int textWidth = shape.width - iconWidth;
		drawStringCentered(g,
			text, textWidth, x + iconWidth - uiScale(2), y + uiScale(20));
		
		// The graphics context is released before the finished image is stored for reuse.
		g.dispose();
		this.image = newImage;
	}
}
