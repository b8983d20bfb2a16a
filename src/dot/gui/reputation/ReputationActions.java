/*
 * Shows a faction reputation's action history as a scrolling text list. The lines are painted into
 * an off-screen image once, in the constructor, and each draw only blits that image shifted by the
 * scroll offset. The computed content height drives the scroll range that the base pane works out.
 */
package dot.gui.reputation;

import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.services.reputation.FactionReputation;
import dot.services.reputation.FactionReputationAction;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class ReputationActions extends ScrollPane {

	private final FactionReputation locationReputation;
	private int contentsHeight;
	private BufferedImage image;
	
	public ReputationActions(FactionReputation locationReputation, int x, int y, int width, int height) {
		super(x, y, width, height, DefinedColors.PanelInnerSectionColor);
		this.locationReputation = locationReputation;
		drawBorder = false;
		scrollSpeed = 2;
		showScrollBarAlways = true;
		refresh();
	}
	
	/**
	 * Renders the reputation actions, newest first, into the cached image.
	 */
	private void refresh() {
		// One 20-unit row per action, plus top and bottom margins; with three actions this is
		// uiScale(10) + small padding + 3 × uiScale(20).
		contentsHeight = Utils.uiScale(10) + DefinedUIConstants.getScaledContentAreaSmallPadding() + locationReputation.reputationActions.size() * Utils.uiScale(20);
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, contentsHeight, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		int xAt = DefinedUIConstants.getScaledContentAreaSmallPadding();
		// The extra 12 units move the first text baseline down so the first line's glyphs sit
		// below the top padding.
		int yAt = DefinedUIConstants.getScaledContentAreaSmallPadding() + Utils.uiScale(12);
		
		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		
		ArrayList<FactionReputationAction> reputationActions = locationReputation.reputationActions;
		// The list is walked from its last entry to its first, so the entry at the end of the list
		// is drawn at the top.
		for (int i = reputationActions.size() - 1; i >= 0; i--) {
			FactionReputationAction action = reputationActions.get(i);
			g.drawString(action.getFullDescription(), xAt, yAt);
			yAt += Utils.uiScale(20);
		}
		
		image = newImage;
		// The scroll range is recomputed only after contentsHeight has been updated, because the
		// range depends on it.
		recalculateScroll();
	}
	
	@Override
	protected int getContentsHeight() {
		return contentsHeight;
	}

	@Override
	protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
		if (image == null) {
			return;
		}
		
		int x = shape.x - xStart;
		// Subtracting the shift pixels moves the whole image up as the pane scrolls down.
		int y = shape.y - yStart - getShiftPixels();
		
		g.drawImage(image, x, y, null);
	}

	@Override
	protected void _scrolled(int scrollAmount) {
		// we don't care what gets scrolled, no selection input available
	}
}
