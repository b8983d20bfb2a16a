/*
 * Lays out the bolster screen as a fixed-width item list on the left and a details panel filling
 * the rest of the width. The details panel is built first because the list needs it to forward row
 * clicks. refresh and refreshList both rebuild the list, and craftSelectedItem is passed on to the
 * details panel.
 */
package dot.gui.crafting.bolster;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class BolsterPaneContents extends UxConcreteElement {

	private final CraftingStationType station;
	private final BolsterPaneBolsterList bolsterList;
	private final BolsterPaneBolsterDetails bolsterPanebolsterDetails;
	private final GameContextService service;
	private final Rectangle listArea;
	protected ScreenInfo screenInfo;
	private BufferedImage listBackground;

	public BolsterPaneContents(int x, int y, int width, int height, GameContextService service, CraftingStationType station) {
		super(new Rectangle(x, y, width, height));

		alwaysConsumeMouseEvent = true;
		this.station = station;
		this.service = service;

		// With scale 1, a pane 900 wide and a margin of 10, the details get x plus 270 and a width
		// of 630.
		int listWidth = Utils.uiScale(260);
		
		final int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
		DefinedUIConstants.getScaledContentAreaPadding();
		final int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();

		// Set up the location of the details
		Rectangle detailsArea = new Rectangle(shape.x + listWidth + betweenMargin, shape.y, shape.width - listWidth - betweenMargin, shape.height);

		// Create bolster details panel
		bolsterPanebolsterDetails = new BolsterPaneBolsterDetails(detailsArea, service, station, this);
		childItems.add(bolsterPanebolsterDetails);

		// Create list of items
		listArea = new Rectangle(0, 0, listWidth, shape.height);
		// listArea is relative to this pane; the list sits inside it, inset by the small padding
		// on every side.
		bolsterList = new BolsterPaneBolsterList(shape.x + listArea.x + contentAreaSmallPadding, shape.y + listArea.y + contentAreaSmallPadding, listArea.width - contentAreaSmallPadding * 2, listArea.height - contentAreaSmallPadding * 2, service, bolsterPanebolsterDetails, station);
		childItems.add(bolsterList);
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The list background is built once at listArea's size and reused on later draws.
		if (listBackground == null) {
			listBackground = PanelBuilder.getPanelContentArea(listArea.width, listArea.height);
		}

		g.drawImage(listBackground, shape.x + listArea.x, shape.y + listArea.y, null);
	}

	public void refreshList() {
		bolsterList.refresh();
	}
	
	public void refresh() {
		bolsterList.refresh();
	}

	public void craftSelectedItem() {
		if (bolsterPanebolsterDetails == null) return;

		bolsterPanebolsterDetails.craftSelectedItem();
	}
}
