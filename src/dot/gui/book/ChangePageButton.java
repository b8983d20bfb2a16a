/*
 * A fixed-width text button, 22 scaled units high, that shows a filled, outlined highlight while
 * hovered and runs its action when pressed or when execute is called.
 */
package dot.gui.book;

import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ChangePageButton extends UxConcreteElement {

	private final ScreenInfo	screenInfo;
	private final ICommand		action;
	private final String		text;
	private final Font			pageCountFont;
	private int					textOffset;

	public ChangePageButton(ScreenInfo screenInfo, int x, int y, int width, String text, ICommand action) {
		super(new Rectangle(x, y, width, 22));
		this.shape.height = Utils.uiScale(this.shape.height);
		this.screenInfo = screenInfo;
		this.text = text;
		this.action = action;
		// -1 marks the text offset as not yet measured; measuring needs a Graphics for font
		// metrics, so it happens on the first draw.
		this.textOffset = -1;
		Font fontTextRegular = DefinedFonts.FanwoodTextRegular;
		this.pageCountFont = Utils.uiScale(fontTextRegular.deriveFont(18f));
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (this.isMouseInside) {
			g.setColor(new Color(0xe9c886));
			g.fillRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);
			g.setColor(new Color(0xa8a094));
			g.drawRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);
		}
		g.setColor(new Color(0x151515));
		g.setFont(this.pageCountFont);
		if (this.textOffset == -1) {
			// The offset is cached after the first draw and is not recomputed if the width or text
			// changes. With width 60 and a text half-width of 20, the offset is 10.
			this.textOffset = (int) (this.shape.width / 2d - GraphicsUtility.getHalfWidth(g, this.text));
		}
		// Baseline at half the height plus 6 scaled units: a height of 22 gives 11 + 6 = 17.
		int yOffset = (int) (this.shape.height / 2d) + Utils.uiScale(6);
		g.drawString(this.text, this.shape.x + this.textOffset, this.shape.y + yOffset);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// A press is reported as handled even when there is no action.
		this.execute();
		return true;
	}

	public void execute() {
		if (this.action == null) {
			return;
		}
		this.action.execute();
	}

}
