/*
 * Draws one line of localized text in a set font and color at the element's position, and can show
 * a tooltip below it while the pointer is over it. Both draw entry points go through drawShared.
 * On its first run, drawShared measures the localized string and resizes the element's width to
 * fit, so the hover area matches the text only after one draw. The tooltip is built on the first
 * mouse move, registered with the GUI manager, and dropped on exit, so the next hover builds a
 * fresh one.
 */
package dot.gui.controls.textcontrol;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.SimpleToolTip;

import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class TextControl extends UxConcreteElement {
	private LocalizableText text;
	private LocalizableText tooltipTitle;
	private LocalizableText tooltipText;
	/**
	 * True only when the five-argument constructor got both a title and a text; the three-argument
	 * constructor leaves it false.
	 */
	private boolean hasToolTip;

	public Font textFont;
	public Color textColor;

	private SimpleToolTip toolTip;
	/**
	 * Public so a caller can set it back to false, which makes the next draw measure the text and
	 * resize the width again.
	 */
	public boolean widthRecalculated;
	/**
	 * Any positive value overrides the tooltip's own width; the default -1, or zero, keeps the
	 * width the tooltip chose.
	 */
	public int toolTipWidth = -1;

	public TextControl(int x, int y, LocalizableText text) {
		// The scaled 50x23 box is provisional: drawShared replaces the width once the text has
		// been measured.
		super(new Rectangle(x, y, 50, 23));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.text = text;
		this.widthRecalculated = false;

		this.textFont = Utils.uiScale(DefinedFonts.Text16);
		this.textColor = DefinedColors.PanelText;
	}

	public TextControl(int x, int y, LocalizableText text, LocalizableText tooltipTitle, LocalizableText tooltipText) {
		super(new Rectangle(x, y, 50, 23));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.text = text;
		this.widthRecalculated = false;

		this.textFont = Utils.uiScale(DefinedFonts.Text16);
		this.textColor = DefinedColors.PanelText;

		this.tooltipTitle = tooltipTitle;
		this.tooltipText = tooltipText;
		hasToolTip = true;
		if (tooltipTitle == null || tooltipText == null) {
			hasToolTip = false;
		}
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// No tooltip is offered while this element is the one being dragged.
		if (GuiManager.Instance.dragElement == this) {
			return false;
		}
		if (!hasToolTip) {
			return false;
		}
		// An existing tooltip is kept rather than rebuilt on every move, so one hover makes one
		// tooltip.
		if (toolTip != null) {
			return true;
		}

		toolTip = new SimpleToolTip(tooltipTitle, tooltipText, x, y);
		if (toolTipWidth > 0) {
			toolTip.shape.width = toolTipWidth;
		}
		// The tooltip is anchored at the horizontal center, 4 pixels below the bottom edge; with
		// x=100, width=60, y=20 and height=23 the anchor is (130, 47).
		int tooltipY = shape.y + shape.height + 4;
		int tooltipX = shape.x + (int) (shape.width / 2.0);

		toolTip.move(tooltipX, tooltipY);
		GuiManager.Instance.setTooltip(this, toolTip);

		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		if (toolTip != null) {
			GuiManager.Instance.clearTooltip(toolTip);
			toolTip = null;
		}
		return true;
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		drawShared(g, shape.x - xOffset, shape.y - yOffset);
	}

	@Override
	protected void _draw(Graphics2D g) {
		drawShared(g, shape.x, shape.y);
	}

	private void drawShared(Graphics2D g, int x, int y) {
		if (text == null) {
			return;
		}

		g.setColor(textColor);
		g.setFont(textFont);
		// This local string shadows the text field; the field holds the untranslated source.
		String text = GameContextService.L(this.text);
		if (!widthRecalculated) {
			FontMetrics metrics = g.getFontMetrics();
			int textWidth = metrics.stringWidth(text);
			// The width becomes the measured text plus scaled padding; at scale 1, an 80 px string
			// gives a width of 90.
			shape.width = textWidth + Utils.uiScale(10);
			widthRecalculated = true;
		}

		g.drawString(text, x, y + Utils.uiScale(18));
	}
}
