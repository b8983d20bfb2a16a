/*
 * Flat "Explore" button for the overworld HUD that runs its command when pressed while enabled.
 * _draw picks the fill colour: disabled wins over highlighted, which wins over normal. While
 * enabled, a translucent white overlay shows hover. The text is centred once using the first
 * measured width. Hovering builds a single delayed tooltip that shows the bound key, and leaving
 * clears it.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedFonts;
import dot.gui.GuiCreationService;
import dot.gui.SimpleToolTip;
import dot.gui.ToolTipPositionService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class OverworldExploreButton extends UxConcreteElement
{
	private final ICommand action;
	private final GameContextService service;
	public boolean isEnabled;
	private int textOffset;
	private String text;
	private boolean isHighlighted;
	private final Color highlightColor = new Color(0x8E936D);
	private final Color backgroundColor = new Color(0x343C3E);
	private final Color disabledColor = new Color(0x3F4A4D);
	private SimpleToolTip toolTip;

	public OverworldExploreButton(
		GameContextService service,
		int x, int y, int width,
		ICommand action)
	{
		// Only the height is UI-scaled; the width is used as given.
		super(new Rectangle(x, y, width, 32));
		shape.height = Utils.uiScale(shape.height);
		text = GameContextService.L("Explore");

		this.action = action;
		// -1 marks the text offset as not yet measured; _draw fills it in on first paint and never
		// recomputes it.
		this.textOffset = -1; // To be calculated.
		this.isHighlighted = false;
		this.isEnabled = true;
		this.service = service;
	}

	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		GuiCreationService guiCreationService = service.guiCreationService;
		KeyBindings keyBindings = service.keyBindings;
		ToolTipPositionService toolTipPositionService = service.toolTipPositionService;

		// One tooltip per hover; _mouseExited resets it so the next hover creates a new one.
		if (toolTip != null) return false;

		var titleText = keyBindings.printKeyText(JavaScanner.M("Explore"), "uiPrimary");
		var textText = LocalizableText.T("Explore locations on this tile.");

		toolTip = new SimpleToolTip(titleText, textText, x, y);
		toolTipPositionService.placeTop(toolTip, this);
		// Shown after a 200 delay under the "explore" key rather than immediately.
		guiCreationService.showTooltipAfterDelay("explore", toolTip, this, 200);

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
	protected void _draw(Graphics2D g)
	{
		if (!isEnabled)
		{
			g.setColor(this.disabledColor);
		}
		else if (isHighlighted)
		{
			g.setColor(this.highlightColor);
		}
		else
		{
			g.setColor(this.backgroundColor);
		}

		g.fillRect(shape.x, shape.y, shape.width, shape.height);

		// The 20% white overlay only appears on an enabled button.
		if (isMouseInside && isEnabled)
		{
			g.setColor(new Color(1,1,1,0.2f));
			g.fillRect(shape.x, shape.y, shape.width, shape.height);
		}

		if (isEnabled)
		{
			g.setColor(new Color(0xEAECED));
		}
		else
		{
			g.setColor(new Color(0x7D8588));
		}

		g.setFont(Utils.uiScale(DefinedFonts.RiseOfKingdom20));
		if (textOffset == -1)
		{
			// For example, a 200 wide button with text 60 wide gives 100-30 = 70.
			textOffset = (int)((shape.width / 2d) - GraphicsUtility.getHalfWidth(g, text));
		}

		// Half the height plus a scaled 8 puts the text baseline roughly at the vertical centre.
		int yOffset = (int)((shape.height / 2d)) + Utils.uiScale(8);
		g.drawString(text, shape.x + textOffset, shape.y + yOffset);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		// Presses on a disabled button are still consumed, but nothing runs.
		if (!isEnabled) return true;

		action.execute();
		return true;
	}

	public void setHighlight(boolean value)
	{
		this.isHighlighted = value;
	}

	/**
	 * Runs the command for callers other than a mouse press; it checks for a missing command but
	 * not isEnabled.
	 */
	public void execute()
	{
		if (action == null) return;
		action.execute();
	}
}
