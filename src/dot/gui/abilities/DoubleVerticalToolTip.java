/*
 * Stacks two tooltip elements vertically in one container: the width is the wider child's, the
 * height is both heights plus a two-pixel gap, and the second child sits just below the first; its
 * own draw step paints nothing.
 */
package dot.gui.abilities;

import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class DoubleVerticalToolTip extends UxConcreteElement {

	public DoubleVerticalToolTip(int x, int y, UxConcreteElement tooltip1, UxConcreteElement tooltip2) {
		super(new Rectangle(x, y, 300, 200));
		shape.width = Math.max(tooltip1.shape.width, tooltip2.shape.width);
		shape.height = tooltip1.shape.height + tooltip2.shape.height + 2;
		childItems.add(tooltip1);
		childItems.add(tooltip2);
		tooltip1.move(shape.x, shape.y);
		tooltip2.move(shape.x, shape.y + tooltip1.shape.height + 2);
	}

	@Override
	protected void _draw(Graphics2D g) {
		return;
	}
}
