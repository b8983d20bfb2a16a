/*
 * Renders wrapped text into a cached image sized to fit it, and draws that image at the control's
 * own position or at an offset one. The image is built lazily on the first draw or when refresh is
 * called, so changes to textFont or textColor show only after refresh.
 */
package dot.gui.controls.textcontrol;

import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class TextAreaControl extends UxConcreteElement
{
	private final int maxWidth;
	private String text;
	public Font textFont;
	public Color textColor;

	private BufferedImage image;

	public TextAreaControl(int x, int y, int maxWidth, String text)
	{
		super(new Rectangle(x, y, maxWidth, 21));

		this.maxWidth = maxWidth;
		this.text = text;
		this.textFont = Utils.uiScale(DefinedFonts.Text16);
		this.textColor = DefinedColors.PanelText;
	}

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset)
	{
		drawShared(g, shape.x - xOffset, shape.y - yOffset);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		drawShared(g, shape.x, shape.y);
	}

	private void drawShared(Graphics2D g, int x, int y)
	{
		if (text == null)
			return;

		if (image == null)
			refresh();

		g.drawImage(image, x, y, null);
	}

	public void refresh()
	{
		// the first pass updates the shape size, the second renders at that size
		refreshImage();
		refreshImage();
	}

	private void refreshImage()
	{
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width,
				shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		g.setColor(textColor);
		g.setFont(textFont);

		int height = GraphicsUtility.drawTextArea(g, text, 0, maxWidth, 0,
				Utils.uiScale(19), Utils.uiScale(16));

		g.dispose();
		shape.width = maxWidth;
		// drawTextArea returns the height the wrapped lines used; a scaled 4 pixels are added
		// below it, and the width is fixed to maxWidth.
		shape.height = height + Utils.uiScale(4);

		image = newImage;
	}
}
