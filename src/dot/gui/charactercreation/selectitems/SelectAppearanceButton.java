/*
 * Clickable character-creation button, 120 by 24 pixels before UI scaling, that shows a caption
 * beside it and the name of the currently chosen item inside it. Hovering marks it as the cursor's
 * action source, and leaving clears that only if this button set it. The first press runs the
 * public command if one has been assigned.
 */
package dot.gui.charactercreation.selectitems;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SelectAppearanceButton
		extends UxConcreteElement {
	private final GameContextService service;

	public ICommand command;
	public String selectedItemLabel;
	public String label;
	public boolean showLock;

	public SelectAppearanceButton(GameContextService service, int x, int y,
			String label, String selectedItemLabel) {
		super(new Rectangle(x, y, 120, 24));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.service = service;
		this.selectedItemLabel = selectedItemLabel;
		this.label = label;
		showLock = false;

		// A null selection is shown as "none", so drawing never receives a null string.
		if (this.selectedItemLabel == null) {
			this.selectedItemLabel = "none";
		}
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		var cursorService = service.cursorService;

		cursorService.setAsAction(this);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		var cursorService = service.cursorService;

		cursorService.clearIfSource(this);
		return true;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// With no command the press is still reported as handled, so the click is consumed and
		// does nothing.
		if (command == null) {
			return true;
		}

		command.execute();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		int x = shape.x;
		int y = shape.y;

		if (isMouseInside) {
			g.setColor(new Color(0x49525A));
			g.fill(shape);
		} else {
			g.setColor(new Color(0x3E464E));
			g.fill(shape);
		}

		y += 1;

		g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
		g.setColor(Color.BLACK);
		// The item name is drawn twice: first in black one scaled pixel lower as a shadow, then in
		// the light color on top of it.
		GraphicsUtility.drawCenteredString(g, this.selectedItemLabel, x, y + Utils.uiScale(17), shape.width);

		g.setColor(new Color(0xC9CDD1));
		GraphicsUtility.drawCenteredString(g, this.selectedItemLabel, x, y + Utils.uiScale(16), shape.width);

		g.setColor(DefinedColors.PanelText);
		// The caption is anchored 10 scaled pixels left of the button's left edge.
		GraphicsUtility.drawLeftString(g, this.label, x - Utils.uiScale(10), y + Utils.uiScale(17));
	}
}
