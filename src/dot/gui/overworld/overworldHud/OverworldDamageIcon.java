/*
 * Skull icon for the overworld HUD that tells the player they are taking damage while travelling.
 * It stays centred horizontally on the screen, draws a hover image while the mouse is over it and
 * shows a tooltip.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.SimpleToolTip;
import dot.gui.ToolTipPositionService;

import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OverworldDamageIcon extends UxConcreteElement
implements ScreenSizeDependent
{
	private final ScreenInfo screenInfo;
	private final GameContextService service;
	protected Color color;
	public SimpleToolTip toolTip;

	private BufferedImage image;
	private BufferedImage hoverImage;

	/**
	 * The 44x44 size is scaled by the UI scale, and resize replaces the given x.
	 */
	public OverworldDamageIcon(int x, int y, GameContextService service, ScreenInfo screenInfo)
	{
		// X, Y, Width, Height
		super(new Rectangle(x, y, 44, 44));

		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);

		this.service = service;

		this.color = new Color((float)Math.random(),(float)Math.random(),(float)Math.random(),1);
		this.screenInfo = screenInfo;

		this.toolTip = null;

		this.resize();
	}

	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		ToolTipPositionService toolTipPositionService = service.toolTipPositionService;

		// We're being dragged, so don't show a tool tip right now.
		if (GuiManager.Instance.dragElement == this) return false;

		LocalizableText tooltipTitle = LocalizableText.T("Taking Damage");
		LocalizableText tooltipText = LocalizableText.T(
			"One or more status effects are causing you to take damage while travelling.\n" +
			"[p]\n" +
			"Visit a town or press explore to manage your character.\n");

		// Builds a new tooltip on each mouse move and places it below the icon.
		toolTip = new SimpleToolTip(
			tooltipTitle,
			tooltipText,
			x, y);
		toolTipPositionService.placeBottom(toolTip, this);
		GuiManager.Instance.setTooltip(this, toolTip);

		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y)
	{
		// Clears the tooltip when the mouse leaves, matching the one set on mouse move.
		this.toolTip = null;
		GuiManager.Instance.clearTooltip();

		return true;
	}

	@Override
	protected boolean _mouseEntered(int x, int y)
	{
		return false;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		// Images load lazily on first draw; if the hover image cannot be loaded, the normal skull
		// is drawn instead.
		if (this.isMouseInside)
		{
			if (this.hoverImage == null)
			{
				this.hoverImage = ImageBank.instance.getImageUIScaledAlias("ui_skull_hover");
			}

			if (this.hoverImage != null)
			{
				g.drawImage(this.hoverImage, this.shape.x, this.shape.y, null);
				return;
			}
		}

		if (this.image == null)
		{
			this.image = ImageBank.instance.getImageUIScaledAlias("ui_skull");
		}

		// If neither image loads, nothing is drawn.
		if (this.image == null)
		{
			return;
		}

		g.drawImage(this.image, this.shape.x, this.shape.y, null);
	}

	@Override
	public void resize()
	{
		// For example, a 1920 wide screen and a 44 wide icon give x = 938; y is left unchanged.
		this.shape.x = (int)((this.screenInfo.getScreenWidth() - this.shape.width) / 2d);
	}
}
