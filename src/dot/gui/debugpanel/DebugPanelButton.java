/*
 * A 30 by 16 toggle button that shows On or Off, green when on and light gray when off, with its
 * label drawn to its left, and runs its command on each press.
 */
package dot.gui.debugpanel;

import dalrovel.ICommand;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DebugPanelButton extends UxConcreteElement {

	public DebugPanelButton(int x, int y, String text, ICommand command) {
		super(new Rectangle(x, y, 30, 16));
		this.text = text;
		this.command = command;
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(Color.lightGray);
		if (isOn) {
			g.setColor(Color.green);
		}
		g.fill(shape);

		g.setColor(Color.black);
		g.draw(shape);

		if (isOn) {
			g.setColor(Color.black);
			g.drawString("On", shape.x + 7, shape.y + 13);
		} else {
			g.setColor(Color.black);
			g.drawString("Off", shape.x + 7, shape.y + 13);
		}

		g.setColor(Color.black);
		// The label starts 130 px left of the box, so the owner must leave that much room to the
		// left of the button.
		g.drawString(text, shape.x - 130, shape.y + 13);
	}

	public Boolean isOn = false;
	private ICommand command;
	private String text;

	/**
	 * Flips the displayed state, then runs the command, and returns true for every press.
	 */
	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		isOn = !isOn;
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

}
