/*
 * Renders a text history into one off-screen image tall enough for all its lines, then draws that
 * image inside a scroll pane, shifted up by the scroll offset. Setting a different history queues
 * a redraw. A redraw rebuilds the image and resyncs the scrollbar and the shift, while scrolling
 * only updates the shift. A translucent shade can be painted under the text.
 */
package dot.gui.textpanel;

import dot.gui.DefinedFonts;
import dot.render.RedrawQueue;
import dot.render.Redrawable;
import dot.text.TextHistory;

import dalrovel.Utils;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScrollPane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;

public class TextPanel extends ScrollPane implements Redrawable {

	private static final int defaultTextHeight = 18;
	private static final int defaultDescenderHeight = 6;

	public int textHeight = defaultTextHeight;

	public ScreenInfo info;
	private BufferedImage panel_image;
	private TextHistory textHistory;
	boolean drawHighlight;

	private final Color overlayColor = new Color(0f, 0f, 0f, (float) 0.4);

	/**
	 * Scroll offset in pixels that is subtracted from the image's y when drawing. Both redraw and
	 * _scrolled keep it current.
	 */
	private int lastShift;

	public TextPanel(ScreenInfo info, int x, int y, int width, int height) {

		super(x, y, width, height, null);
		this.info = info;

		drawBorder = false;
		showScrollBarAlways = false;
		scrollPaddle.setVisible(false);

		redraw();

	}

	public void setHistory(TextHistory textHistory) {

		if (this.textHistory == textHistory) {
			return;
		}

		this.textHistory = textHistory;

		refreshPanel();

	}

	public void refreshPanel() {
		RedrawQueue.add("TEXT_PANEL", this);
	}

	@Override
	public void redraw() {

		// The line height is scaled first because getContentsHeight below multiplies by it.
		textHeight = Utils.uiScale(defaultTextHeight);

		int height = getContentsHeight();
		if (height <= shape.height) {
			height = shape.height;
		}

		// The image is never shorter than the pane, so a short or empty history still covers the
		// visible area.
		BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, height, 2);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		if (textHistory == null) {
			g.dispose();
			panel_image = image;
			return;
		}

		g.setColor(Color.WHITE);
		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		int yStart = 0;

		ArrayDeque<ColoredStringLine> lines = textHistory.lines;
		ArrayList<ColoredStringLine> clone = new ArrayList<>(lines);

		for (ColoredStringLine textLine : clone) {
			// Baselines step down by textHeight, so line n (counting from 1) has its baseline at n
			// times textHeight.
			yStart += textHeight;
			GraphicsUtility.drawStringScaled(g, textLine.strings, 1, yStart);
		}

		g.dispose();

		// The scrollbar is refreshed before the shift is read because the content height may just
		// have changed.
		refreshScrollbar(true);
		if (!isMouseInside) {
			hideScrollBar();
		}

		lastShift = getShiftPixels();

		panel_image = image;

	}

	@Override
	protected int getContentsHeight() {

		if (textHistory == null) {
			return 0;
		}

		int descenderHeight = Utils.uiScaleHalfDown(defaultDescenderHeight);
		int lines = textHistory.lines.size();
		int height = descenderHeight + (lines * textHeight);

		return height;

	}

	@Override
	protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {

		int x = shape.x - xStart;
		int y = shape.y - yStart;

		if (panel_image == null) {
			return;
		}

		if (drawHighlight) {

			g.setColor(overlayColor);
			// The shade is painted before the image so the text sits on top of it. It stops 10
			// pixels short of the right edge.
			g.fillRect(x, y, shape.width - 10, shape.height);

		}

		y -= lastShift;
		g.drawImage(panel_image, x, y, null);

	}

	@Override
	protected void _scrolled(int scrollAmount) {
		lastShift = getShiftPixels();
	}

	public void showScrollBar() {
		scrollPaddle.setVisible(true);
	}

	public void hideScrollBar() {
		scrollPaddle.setVisible(false);
	}

}
