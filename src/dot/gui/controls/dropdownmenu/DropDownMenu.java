/*
 * Draws a collapsed drop-down control that shows the selected option's localized text and a
 * triangle. Pressing it with either mouse button toggles a DropDownMenuDropDown popup, which is
 * added to GuiManager and given pushed focus. While the popup is open, a WindowResizedEvent
 * subscription closes it. closeMenu undoes each step of openMenu, so the two calls must stay
 * paired. The popup reports a choice back through selectOption and then calls closeMenu.
 */
package dot.gui.controls.dropdownmenu;

import dot.GameContextService;
import dot.events.WindowResizedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.items.IConsumes;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class DropDownMenu extends UxConcreteElement {
	private final ArrayList<DropDownMenuOption> options;
	private final ICommand onSelected;
	private final Font font;

	public DropDownMenuOption selected;
	public boolean didChange;
	public String key;
	public ICommand onChange;
	private DropDownMenuDropDown dropDownMenuDropDown;

	@NotNull
	private final IConsumes<WindowResizedEvent> windowResizedHandler;

	/**
	 * The base size of 170 by 23 is scaled by Utils.uiScale. The initial selection is the first
	 * option whose key equals selectedKey.
	 */
	public DropDownMenu(int x, int y, String key, ArrayList<DropDownMenuOption> options, String selectedKey, ICommand onSelected) {
		super(new Rectangle(x, y, 170, 23));

		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.font = Utils.uiScale(DefinedFonts.Text16);

		DropDownMenuOption selected = null;
		for (var option : options) {
			if (option.key.equals(selectedKey)) {
				selected = option;
				break;
			}
		}

		// No key matched, which includes a null selectedKey because equals(null) is false, so the
		// first option is used. An empty list makes get(0) throw IndexOutOfBoundsException.
		if (selected == null) {
			selected = options.get(0);
		}

		this.options = options;
		this.key = key;
		this.selected = selected;
		this.onSelected = onSelected;
		this.didChange = false;

		// The handler is built once and stored, so subscribe and unsubscribe receive the same
		// handler object.
		this.windowResizedHandler = this::windowResized;
	}

	private void windowResized(WindowResizedEvent event) {
		this.closeMenu();
	}

	/**
	 * onSelected fires only when a different option object is chosen. didChange is never reset
	 * here, so after the first change onChange fires on every later call. Example: A is selected;
	 * picking B fires both commands; picking B again fires only onChange.
	 */
	public void selectOption(DropDownMenuOption selected) {
		if (selected != this.selected) {
			this.didChange = true;
			if (this.onSelected != null) {
				this.onSelected.execute();
			}
		}

		this.selected = selected;

		if (didChange && onChange != null) {
			onChange.execute();
		}
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		if (this.dropDownMenuDropDown == null) {
			this.openMenu();
		} else {
			this.closeMenu();
		}
		// Returning true consumes the press in both the open and the closed case.
		return true;
	}

	@Override
	protected boolean _mouseRightFirstPressed(int x, int y) {
		return this._mouseFirstPressed(x, y);
	}

	public void openMenu() {
		if (this.isOpened()) {
			return;
		}

		// The popup starts directly under this control, nudged right by uiScaleHalfDown(1). It may
		// move itself to fit on screen, and _draw checks that offset to detect such a move.
		this.dropDownMenuDropDown = new DropDownMenuDropDown(
			this.shape.x + Utils.uiScaleHalfDown(1),
			this.shape.y + this.shape.height,
			this.shape.width,
			this,
			this.options,
			this.selected);

		GuiManager.Instance.addItem(this.dropDownMenuDropDown);
		GuiManager.Instance.setFocusPushStack(this.dropDownMenuDropDown);
		EventBus.subscribe(WindowResizedEvent.class, windowResizedHandler);
	}

	public boolean isOpened() {
		return this.dropDownMenuDropDown != null;
	}

	public void closeMenu() {
		if (!this.isOpened()) {
			return;
		}

		GuiManager.Instance.removeItem(this.dropDownMenuDropDown);
		GuiManager.Instance.clearFocus(this.dropDownMenuDropDown);
		EventBus.unsubscribe(WindowResizedEvent.class, windowResizedHandler);
		// Clearing the reference makes isOpened false, so a second closeMenu call returns early.
		this.dropDownMenuDropDown = null;
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		// The offsets shift only where the control is painted; shape itself is left unchanged.
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		_draw(g, x, y);
	}

	@Override
	protected void _draw(Graphics2D g) {
		this._draw(g, this.shape.x, this.shape.y);
	}

	protected void _draw(Graphics2D g, int x, int y) {
		g.setColor(DefinedColors.FormControl);
		g.fillRect(x, y, this.shape.width, this.shape.height);

		// The highlighted border is used while the mouse is inside the control or the popup is
		// open.
		if (!this.isMouseInside && !this.isOpened()) {
			g.setColor(Color.black);
			g.drawRect(x, y, this.shape.width, this.shape.height);
		} else {
			g.setColor(DefinedColors.FormControlBorderHighlight);
			g.drawRect(x, y, this.shape.width, this.shape.height);
		}

		int uiScale7 = Utils.uiScale(7);

		{ // draw selected
			if (selected != null) {
				String textLocalized = GameContextService.L(this.selected.description);

				// Set font
				g.setFont(DefinedFonts.forText(font, textLocalized));

				// Set color
				g.setColor(DefinedColors.PanelText);

				// uiScale(30) is held back from the width for the left padding and the triangle,
				// so long localized text is cut short before it reaches them.
				String textTruncated = GraphicsUtility.getTruncatedString(g, textLocalized, this.shape.width - Utils.uiScale(30));

				// Draw text
				g.drawString(textTruncated, x + uiScale7, y + Utils.uiScale(17));

				// Draw Triangle
				if (this.isOpened() && this.dropDownMenuDropDown.shape.x > this.shape.x + Utils.uiScaleHalfDown(1)) {
					// The popup's x is past its opening offset only when it moved to the right of
					// this control to fit on screen, so the triangle then points right.
					GraphicsUtility.drawTriangleToRight(g, x + this.shape.width - Utils.uiScale(14), y + uiScale7, Utils.uiScale(10));
				} else {
					GraphicsUtility.drawTriangle(g, x + this.shape.width - Utils.uiScale(14), y + Utils.uiScale(8), Utils.uiScale(10));
				}
			}
		}
	}

}
