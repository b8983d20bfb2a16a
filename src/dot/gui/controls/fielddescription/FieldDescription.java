/*
 * Draws a clickable text label. On its first draw the label resizes its width to the measured text
 * plus padding. The first mouse move builds a SimpleToolTip centred below the label, and
 * ToolTipPositionService moves it to the right side if its first place is not valid. The tooltip
 * is kept until the mouse exits, so the toolTip field is non-null only between a hover and an
 * exit. A press runs onClick if one is set.
 */
package dot.gui.controls.fielddescription;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.SimpleToolTip;
import dot.gui.ToolTipPositionService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class FieldDescription extends UxConcreteElement {
	private final LocalizableText tooltipText;
	private final LocalizableText tooltipTitle;
	private final LocalizableText text;
	private final GameContextService service;
	private final Font font;

	private SimpleToolTip toolTip;
	private boolean widthRecalculated;

	public ICommand onClick;

	public FieldDescription(GameContextService service, int x, int y, int width, LocalizableText text, LocalizableText tooltipTitle, LocalizableText tooltipText) {
		// Only the height of 23 is scaled. The width given here is replaced on the first draw that
		// has non-null text.
		super(new Rectangle(x, y, width, 23));
		shape.height = Utils.uiScale(shape.height);

		this.service = service;
		this.text = text;
		this.tooltipTitle = tooltipTitle;
		this.tooltipText = tooltipText;
		this.widthRecalculated = false;
		this.font = Utils.uiScale(DefinedFonts.Text16);
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// While this label is being dragged, no tooltip is made and the move is left unconsumed.
		if (GuiManager.Instance.dragElement == this) {
			return false;
		}

		// Without both a title and a text there is no tooltip, but the move is still consumed.
		if (this.tooltipTitle == null || this.tooltipText == null) {
			return true;
		}

		// Only one tooltip is built per hover; _mouseExited clears the field for the next one.
		if (this.toolTip != null) {
			return true;
		}

		this.toolTip = new SimpleToolTip(this.tooltipTitle, this.tooltipText, x, y);
		var tooltipY = this.shape.y + this.shape.height + Utils.uiScale(4);
		// Example: x 100 and width 80 give a tooltip x of 140, which is the label's centre.
		var tooltipX = this.shape.x + (int) (this.shape.width / 2.0);
		this.toolTip.move(tooltipX, tooltipY);

		ToolTipPositionService toolTipPositionService = this.service.toolTipPositionService;
		if (!toolTipPositionService.isValid(toolTip)) {
			toolTipPositionService.placeRight(this.toolTip, this);
		}

		GuiManager.Instance.setTooltip(this, this.toolTip);

		return true;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		if (this.onClick != null) {
			this.onClick.execute();
		}

		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		if (this.toolTip != null) {
			GuiManager.Instance.clearTooltip(this.toolTip);
			this.toolTip = null;
		}

		return true;
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		int x = shape.x - xOffset;
		int y = shape.y - yOffset;
		_draw(g, x, y);
	}

	@Override
	protected void _draw(Graphics2D g) {
		this._draw(g, this.shape.x, this.shape.y);
	}

	protected void _draw(Graphics2D g, int x, int y) {
		// With null text nothing is drawn, and the width passed to the constructor stays.
		if (this.text == null) {
			return;
		}

		if (this.isMouseInside) {
			g.setColor(DefinedColors.FormControlBorderHighlight);
		} else {
			g.setColor(DefinedColors.PanelText);
		}

		g.setFont(font);
		String text = GameContextService.L(this.text);

		// The width is measured only once, with the font set here. A different localized string
		// later keeps the first width.
		if (!widthRecalculated) {
			FontMetrics metrics = g.getFontMetrics();
			int textWidth = metrics.stringWidth(text);
			this.shape.width = textWidth + Utils.uiScale(10);
			widthRecalculated = true;
		}

		// The text is drawn with its baseline uiScale(18) below the top of the label.
		g.drawString(text, x, y + Utils.uiScale(18));
	}
}
