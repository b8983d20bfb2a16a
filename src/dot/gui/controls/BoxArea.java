/*
 * Paints a fixed rectangle as a filled area with a rounded border. The public colour, border width
 * and corner radius fields are read on every draw, so changing them after construction shows on
 * the next paint.
 */
package dot.gui.controls;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class BoxArea extends UxConcreteElement {
	public Color backgroundColor = new Color(0x1B2021);
	public Color borderColor = Color.black;
	public int borderSize = 1;
	public int borderRadius = 12;

	public BoxArea(int x, int y, int width, int height) {
		super(new Rectangle(x, y, width, height));
	}

	@Override
	protected void _draw(Graphics2D g) {
		GraphicsUtility.drawBorderAreaWithRoundedCorners(g, backgroundColor, shape.x, shape.y, shape.width, shape.height, borderColor, borderSize, borderRadius);
	}
}
