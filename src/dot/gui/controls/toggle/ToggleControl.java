/*
 * A square check box: a click or a call to toggle() flips isEnabled and then runs onChange. Each
 * frame draws a filled square, a border that is highlighted while hovered, and an X when enabled.
 */
package dot.gui.controls.toggle;

import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.SimpleToolTip;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ToggleControl extends UxConcreteElement {
	public String key;
	public boolean isEnabled;
	public ICommand onChange;

	private SimpleToolTip toolTip;

	public ToggleControl(int x, int y, String key, boolean isEnabled) {
		super(new Rectangle(x, y, 23, 23));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.key = key;
		this.isEnabled = isEnabled;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// The state flips before the callback runs, so onChange reads the new value.
		isEnabled = !isEnabled;

		if (onChange != null) {
			onChange.execute();
		}

		return true;
	}

	/**
	 * Same flip-then-notify sequence as a click, for use from code or key handling.
	 */
	public void toggle() {
		isEnabled = !isEnabled;

		if (onChange != null) {
			onChange.execute();
		}
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		// The offset path moves the box by the given scroll offsets before sharing the drawing
		// code.
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		_draw(g, x, y);
	}

	@Override
	protected void _draw(Graphics2D g) {
		_draw(g, shape.x, shape.y);
	}

	protected void _draw(Graphics2D g, int x, int y) {
		g.setColor(DefinedColors.FormControl);
		g.fillRect(x, y, shape.width, shape.height);

		if (isMouseInside) {
			g.setColor(DefinedColors.FormControlBorderHighlight);
			g.drawRect(x, y, shape.width, shape.height);
		} else {
			g.setColor(Color.black);
			g.drawRect(x, y, shape.width, shape.height);
		}

		if (isEnabled) {
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.setColor(DefinedColors.PanelText);
			// The X glyph sits at a scaled (7, 17) inside the scaled 23-pixel square.
			g.drawString("X", x + Utils.uiScale(7), y + Utils.uiScale(17));
		}
	}
}
