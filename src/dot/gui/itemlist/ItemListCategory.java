/*
 * A header row in a scrolled item list that expands or collapses its category. A click toggles the
 * collapsed flag and then runs the callback. Drawing goes through the draw override, offset by the
 * scroll origin, and shows the localized label with a [+] or [-] prefix. The plain _draw is left
 * empty.
 */
package dot.gui.itemlist;

import dot.GameContextService;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ItemListCategory extends UxConcreteElement {
	// Finals
	private final ICommand onClick;
	public final LocalizableText text;
	private final Rectangle scrollArea;
	private final Font font;

	// Properties
	public boolean isCollapsed;

	public ItemListCategory(
		int x, int y,
		ICommand onClick,
		Rectangle scrollArea,
		LocalizableText text) {
		// The base size of 219 by 24 is scaled by the UI scale on the next two lines.
		super(new Rectangle(x, y, 219, 24));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		this.setDrawOverride(true);

		this.scrollArea = scrollArea;
		this.isCollapsed = false;
		this.text = text;
		this.onClick = onClick;

		this.font = Utils.uiScale(DefinedFonts.Text16Bold);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// Rows scrolled out of the visible scroll area ignore clicks. Because intersects is used,
		// a row that is only partly visible still responds.
		if (!shape.intersects(this.scrollArea))
			return false;
		// The flag is flipped before the callback runs, so the callback sees the new collapsed
		// state.
		this.isCollapsed = !this.isCollapsed;
		this.onClick.execute();
		return true;
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xStart, int yStart) {
		// The shape is in list coordinates, so the scroll origin is subtracted. For example,
		// shape.y 100 with yStart 40 draws at y 64, because the box is pushed 4 down and drawn 2
		// shorter.
		Rectangle drawArea = new Rectangle(
			shape.x - xStart,
			shape.y - yStart + 4,
			shape.width,
			shape.height - 2);

		// Highlight.
		if (isMouseInside) {
			g.setColor(new Color(0x3D474C));
			g.fill(drawArea);
		}

		g.setColor(new Color(.88f, .88f, .88f));
		String text = GameContextService.L(this.text);
		if (this.isCollapsed)
			text = "[+] " + text;
		else
			text = "[-] " + text;

		g.setFont(font);
		g.drawString(text, drawArea.x + Utils.uiScale(5), drawArea.y + Utils.uiScale(15));
	}

	@Override
	protected void _draw(Graphics2D g) {

	}
}
