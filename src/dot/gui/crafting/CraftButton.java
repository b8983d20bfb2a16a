/*
 * A labeled button whose look depends on an ICondition tested with a null argument on every draw.
 * When the condition passes, the button gets a fill that brightens on hover. When it fails, only a
 * frame is drawn, and the frame and text colors change. Pressing the button runs the command, and
 * the label is centered once and then cached.
 */
package dot.gui.crafting;

import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class CraftButton extends UxConcreteElement {
	private final Font itemFont;

	private String text;
	private ICondition condition;
	private ICommand command;

	private int textOffset;

	public CraftButton(int x, int y, String text, ICondition condition, ICommand command, int width) {
		super(new Rectangle(x, y, width, 36));
		shape.height = Utils.uiScale(shape.height);

		this.text = text;
		this.condition = condition;
		this.command = command;

		textOffset = -1;

		itemFont = Utils.uiScale(DefinedFonts.Text18);
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xStart, int yStart) {
		g.setColor(new Color(0x4aa48f4e, true));

		// The condition is tested again each frame, so the look follows state changes without any
		// refresh call.
		boolean canCraft = condition.test(null);
		if (isMouseInside && canCraft) {
			g.setColor(new Color(0x74705a0b, true));
		}
		int xAt = shape.x - xStart;
		int yAt = shape.y - yStart;

		if (canCraft) {
			g.fillRect(xAt, yAt, shape.width, shape.height);
		}
		Color frameColor = new Color(3946020);
		Color textColor = new Color(1381653);

		if (!canCraft) {
			frameColor = new Color(7236450);
			textColor = new Color(5921370);
		}

		g.setColor(frameColor);
		g.drawRect(xAt, yAt, shape.width, shape.height);
		// A second rectangle one pixel outside the first makes the frame two pixels thick.
		g.drawRect(xAt - 1, yAt - 1, shape.width + 2, shape.height + 2);

		g.setColor(textColor);
		g.setFont(itemFont);
		// -1 marks "not measured yet". The offset is half the width minus half the text width;
		// with width 200 and half-text 40 it is 60. Once cached, it does not change if the width
		// later changes.
		if (textOffset == -1) {
			textOffset = (int) (shape.width / 2.0 - GraphicsUtility.getHalfWidth(g, text));
		}
		g.drawString(text, xAt + textOffset, yAt + Utils.uiScale(23));
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		command.execute();
		return true;
	}

	@Override
	protected boolean _mouseEntered(int x, int y) {
		// Enter and exit are reported as not handled; hover appearance comes from isMouseInside
		// alone.
		return false;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		return false;
	}

	/**
	 * Runs the command for callers without a click, skipping it when no command was given.
	 */
	public void execute() {
		if (command == null) {
			return;
		}
		command.execute();
	}
}
