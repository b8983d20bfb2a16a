/*
 * Same centered-label button as CraftButton, but with no condition. It is always filled, and the
 * fill changes while hovered. It draws at the element's own position through _draw, and a press
 * runs its command.
 */
package dot.gui.crafting;

import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class CraftButtonDark extends UxConcreteElement {
	private final Font font;

	private String text;
	private ICommand command;

	private int textOffset;

	public CraftButtonDark(int x, int y, String text, ICommand command, int width) {
		super(new Rectangle(x, y, width, 36));
		shape.height = Utils.uiScale(shape.height);

		this.text = text;
		this.command = command;

		textOffset = -1;

		font = Utils.uiScale(DefinedFonts.Text18);
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(new Color(0x801c5e82, true));

		if (isMouseInside) {
			g.setColor(new Color(0x8c3182ad, true));
		}
		// The whole rectangle is filled with the current color, so the hover color replaces the
		// base color rather than layering on top of it.
		g.fill(shape);

		g.setColor(new Color(1316890));
		g.drawRect(shape.x, shape.y, shape.width, shape.height);
		g.drawRect(shape.x - 1, shape.y - 1, shape.width + 2, shape.height + 2);
		// This rectangle shares the outer top-left corner but is one pixel narrower, which
		// thickens only the top and left frame edges.
		g.drawRect(shape.x - 1, shape.y - 1, shape.width + 1, shape.height + 1);

		Color textColor = new Color(16119285);

		g.setColor(textColor);
		g.setFont(font);
		// The label offset is computed once, using the same half-width centering as CraftButton.
		if (textOffset == -1) {
			textOffset = (int) (shape.width / 2.0 - GraphicsUtility.getHalfWidth(g, text));
		}
		// The baseline sits one scaled pixel lower than in CraftButton.
		g.drawString(text, shape.x + textOffset, shape.y + Utils.uiScale(24));
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		command.execute();
		return true;
	}

	@Override
	protected boolean _mouseEntered(int x, int y) {
		return false;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		return false;
	}

	public void execute() {
		if (command == null) {
			return;
		}
		command.execute();
	}
}
