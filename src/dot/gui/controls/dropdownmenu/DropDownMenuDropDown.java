/*
 * Shows the popup list of a DropDownMenu as one row per option, each of scaled ITEM_HEIGHT. The
 * hoverIndex value is set by mouse moves and read by _draw to highlight the row and show that
 * option's tooltip. A press is mapped to a row index, and its effect is deferred through
 * GuiManager.onNext. The deferral is needed because the parent's closeMenu removes this element
 * from the GUI. On its first draw the popup widens itself to fit the widest localized label.
 */
package dot.gui.controls.dropdownmenu;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxConcreteElement;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class DropDownMenuDropDown extends UxAbstractElement {
	private final ArrayList<DropDownMenuOption> options;
	private final DropDownMenuOption selected;
	public final Rectangle shape;
	private final DropDownMenu parent;
	private final Font font;
	/**
	 * -1 means no row is hovered.
	 */
	private int hoverIndex = -1;
	/**
	 * Holds the tooltip shown by the previous draw, so it can be cleared once the hover stops
	 * producing one.
	 */
	private UxConcreteElement hoverTooltip = null;

	public static final int ITEM_HEIGHT = 18;

	public DropDownMenuDropDown(int x, int y, int width, DropDownMenu parent, ArrayList<DropDownMenuOption> options, DropDownMenuOption selected) {
		var itemHeight = Utils.uiScale(ITEM_HEIGHT);

		this.shape = new Rectangle(x, y, width, 0);
		// Example: 3 options at an item height of 18 give 1 + 54 = 55 pixels; the extra pixel
		// leaves room for the bottom border.
		this.shape.height = 1 + options.size() * itemHeight;

		// make sure it's on screen
		int screenHeight = GameContextService.serviceLocator.gameStateManager.getScreenHeight();
		// Example: screenHeight 600, y 580, height 55 gives 635 >= 600. The popup then moves to
		// the right of the control, and y becomes max(0, 600 - 55 - 1) = 544.
		if (y + this.shape.height >= screenHeight) {
			this.shape.x = x + width;
			this.shape.y = Math.max(0, screenHeight - this.shape.height - 1);
		}

		this.options = options;
		this.selected = selected;
		this.parent = parent;
		this.font = Utils.uiScale(DefinedFonts.Text16);
		this.alwaysConsumeMouseEvent = true;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// A press outside the popup closes it and is still consumed.
		if (!this.shape.contains(x, y)) {
			GuiManager.Instance.onNext(() -> this.parent.closeMenu());
			return true;
		}

		int itemHeight = Utils.uiScale(ITEM_HEIGHT);
		// Example: a press 40 pixels below the top with itemHeight 18 gives floor(2.22) = 2, the
		// third option. The extra bottom pixel row gives index options.size(), which closes the
		// menu.
		var index = (int) Math.floor((double) (y - this.shape.y) / (double) itemHeight);

		if (index < 0 || index >= options.size()) {
			GuiManager.Instance.onNext(() -> this.parent.closeMenu());
			return true;
		}

		var selectedOption = this.options.get(index);
		// A press on a disabled option is consumed but leaves the menu open.
		if (selectedOption.enabled) {
			GuiManager.Instance.onNext(() -> {
				this.parent.selectOption(selectedOption);
				this.parent.closeMenu();
			});
		}

		return true;
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		int itemHeight = Utils.uiScale(ITEM_HEIGHT);
		if (this.shape.contains(x, y)) {
			// The bottom pixel row yields options.size(), which matches no row in _draw.
			this.hoverIndex = (int) Math.floor((double) (y - this.shape.y) / (double) itemHeight);
		} else {
			this.hoverIndex = -1;
		}

		// Returning false leaves the move unconsumed.
		return false;
	}

	@Override
	protected void _draw(Graphics2D g) {
		int itemHeight = Utils.uiScale(ITEM_HEIGHT);
		g.setFont(this.font);
		// The width is settled before fill and draw, so the background and border use the widened
		// shape.
		this.setWidth(g);

		g.setColor(DefinedColors.FormControl);
		g.fill(this.shape);

		g.setColor(DefinedColors.FormControlBorderHighlight);
		g.draw(this.shape);

		// yAt is the text baseline of the current row. The highlight rectangle starts uiScale(14)
		// above it.
		int yAt = this.shape.y + Utils.uiScale(15);

		// The hovered option only changes when the mouse moves.
		var tooltip = (UxConcreteElement) null;

		int optionIndex = 0;
		for (var option : this.options) {
			if (optionIndex == hoverIndex) {
				if (option.enabled) {
					g.setColor(DefinedColors.FormControlHighlight);
					g.fillRect(this.shape.x + 1, yAt - Utils.uiScale(14), this.shape.width - 1, itemHeight);
				}

				int xAt = this.shape.x + this.shape.width;
				// The tooltip is built anew by the option's creator on each draw of the hovered
				// row and placed at the popup's right edge. Example: yAt 100, itemHeight 18 and
				// tooltip height 40 give a top of 100 - 29 = 71.
				tooltip = option.getTooltip(this.parent, xAt, yAt);
				if (tooltip != null) {
					var yTooltip = yAt - (itemHeight + tooltip.shape.height) / 2;
					tooltip.move(xAt, yTooltip);
					GuiManager.Instance.setTooltip(this.parent, tooltip, false);
				}
			}

			if (option.enabled) {
				g.setColor(DefinedColors.PanelText);
			} else {
				g.setColor(DefinedColors.PanelTextDisabled);
			}

			String text = GameContextService.L(option.description);
			g.setFont(DefinedFonts.forText(this.font, text));
			g.drawString(text, this.shape.x + Utils.uiScale(5), yAt);
			yAt += itemHeight;
			optionIndex++;
		}

		// This clears the previous tooltip once no hovered row produced a new one.
		if (tooltip == null && this.hoverTooltip != null) {
			GuiManager.Instance.clearTooltip(this.hoverTooltip);
		}

		this.hoverTooltip = tooltip;
	}

	/**
	 * -1 marks the width as not yet measured. With no options the loop leaves it at -1, so the
	 * scan repeats on every draw.
	 */
	private int cachedWidth = -1;

	private void setWidth(Graphics2D g) {
		if (cachedWidth != -1) {
			return;
		}

		for (DropDownMenuOption option : this.options) {
			String localizedText = GameContextService.L(option.description);
			int width = GraphicsUtility.getWidth(g, localizedText);
			cachedWidth = Math.max(cachedWidth, width);
		}

		int padding = Utils.uiScale(10);
		var newWidth = cachedWidth + padding;
		// The popup only grows, so it is never narrower than the width passed in by the parent
		// control.
		if (newWidth > this.shape.width) {
			this.shape.width = newWidth;
		}
	}
}
