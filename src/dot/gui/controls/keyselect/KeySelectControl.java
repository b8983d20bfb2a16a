/*
 * Lets the user bind a key by clicking the box and then pressing a key. A click calls select,
 * which pushes focus to this control and registers it with the service's key handler. The next key
 * press always calls deselect to undo both, then either cancels on Escape or stores the new code,
 * refreshes the text and runs onChange. The displayed text comes from keyCode and is truncated and
 * centred lazily during drawing, with textOffset acting as the recompute flag.
 */
package dot.gui.controls.keyselect;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.ICommandValue;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyObserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class KeySelectControl extends UxConcreteElement implements KeyObserver
{
	private final ICommandValue<Integer> clearCommand;

	private final Font font;

	public boolean allowSame;
	public ICommand onChange;
	/**
	 * A value of -1 means no key is bound, and the box shows empty text.
	 */
	public int keyCode;
	public String key;
	/**
	 * A value of -1 means the centred x offset must be recomputed on the next draw; setDisplay
	 * resets it whenever a key text is set.
	 */
	private int textOffset;
	private String keyDisplay;
	private boolean isHighlighted;
	private final GameContextService service;

	public void setKeyCode(int newKeyCode)
	{
		this.keyCode = newKeyCode;
		setDisplay();
	}

	public KeySelectControl(GameContextService service, int x, int y, String key,
			int keyCode, ICommandValue<Integer> clearCommand)
	{
		super(new Rectangle(x, y, 80, 23));

		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.key = key;
		this.keyCode = keyCode;
		this.service = service;
		this.textOffset = -1;
		this.clearCommand = clearCommand;
		this.allowSame = false;
		font = Utils.uiScale(DefinedFonts.Text16);

		setDisplay();
	}

	private void setDisplay()
	{
		if (keyCode == -1)
		{
			keyDisplay = "";
			return;
		}

		this.keyDisplay = Utils.getKeyDisplay(keyCode);
		textOffset = -1;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		// A second click on a control that is waiting for a key cancels the wait without changing
		// the key.
		if (isHighlighted)
		{
			deselect();
			return true;
		}

		select();

		return true;
	}

	private void select()
	{
		GuiManager.Instance.setFocusPushStack(this);
		service.keyHandler.addObserver(this);
		isHighlighted = true;
	}

	@Override
	public boolean keyPressed(KeyEvent e)
	{
		deselect();
		int keyCode = e.getKeyCode();

		if (keyCode == KeyEvent.VK_ESCAPE)
			return true;

		// This runs before keyCode is updated, so the command receives the new code while this
		// control still holds the old one; allowSame skips the call.
		if (clearCommand != null && !allowSame)
			clearCommand.execute(keyCode);

		this.keyCode = keyCode;
		setDisplay();

		if (onChange != null)
			onChange.execute();

		return true;
	}

	private void deselect()
	{
		GuiManager.Instance.removeFocusItem(this);
		service.keyHandler.removeObserver(this);
		isHighlighted = false;
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		_draw(g, x, y);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		_draw(g, shape.x, shape.y);
	}

	protected void _draw(Graphics2D g, int x, int y)
	{
		g.setColor(DefinedColors.FormControl);
		g.fillRect(x, y, shape.width, shape.height);

		if (isHighlighted)
		{
			g.setColor(DefinedColors.SelectedControlBorderColor);
			g.drawRect(x, y, shape.width, shape.height);
		}
		else if (isMouseInside)
		{
			g.setColor(DefinedColors.FormControlBorderHighlight);
			g.drawRect(x, y, shape.width, shape.height);
		}
		else
		{
			g.setColor(Color.black);
			g.drawRect(x, y, shape.width, shape.height);
		}

		g.setFont(font);
		g.setColor(DefinedColors.PanelText);

		// calculate font width
		if (textOffset == -1)
		{
			// Drops two characters at a time until the text fits 5 pixels inside the box, for
			// example 75 pixels for a scaled width of 80, then centres it; the result is cached
			// until textOffset is reset.
			int maxWidth = shape.width - 5;
			while (GraphicsUtility.getWidth(g, keyDisplay) > maxWidth)
				keyDisplay = keyDisplay.substring(0, keyDisplay.length() - 2);

			textOffset = (int) ((shape.width / 2.0) - GraphicsUtility.getHalfWidth(g, keyDisplay));
		}

		g.drawString(keyDisplay, x + textOffset, y + Utils.uiScale(17));
	}
}
