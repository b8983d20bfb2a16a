/*
 * Lays out the inside of the reputation window: a fixed-width faction list on the left and a
 * details area filling the rest. The list is given the details element so it can drive what is
 * shown there. On construction, it selects the faction that controls the player's current zone.
 * The two background images are built lazily on the first draw.
 */
package dot.gui.reputation;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.factions.Faction;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ReputationPaneContents extends UxConcreteElement {

	private final ReputationPaneReputationList reputationList;
	private final ReputationPaneReputationDetails reputationPanereputationDetails;
	private final Rectangle listArea;
	private final Rectangle contentArea;
	private final GameContextService service;
	protected ScreenInfo screenInfo;

	private BufferedImage listBackground;
	private BufferedImage contentBackground;

	public ReputationPaneContents(int x, int y, int width, int height, GameContextService service) {
		super(new Rectangle(x, y, width, height));
				
		alwaysConsumeMouseEvent = true;
		this.service = service;
		
		int listWidth = Utils.uiScale(260);
		int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
		DefinedUIConstants.getScaledContentAreaPadding();
		int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
		
		// The details area starts to the right of the list plus the margin between them and takes
		// all the remaining width.
		contentArea = new Rectangle(listWidth + betweenMargin, 0, shape.width - listWidth - betweenMargin, shape.height);
		// The details rectangle is in absolute coordinates (shape offset plus area offset) and is
		// inset by the small padding on all four sides.
		reputationPanereputationDetails = new ReputationPaneReputationDetails(new Rectangle(shape.x + contentArea.x + contentAreaSmallPadding, shape.y + contentArea.y + contentAreaSmallPadding, contentArea.width - (contentAreaSmallPadding * 2), contentArea.height - (contentAreaSmallPadding * 2)), service, this);
		childItems.add(reputationPanereputationDetails);

		listArea = new Rectangle(0, 0, listWidth, shape.height);
		// The list is built after the details element because it needs a reference to it.
		reputationList = new ReputationPaneReputationList(shape.x + listArea.x + contentAreaSmallPadding , shape.y + listArea.y + contentAreaSmallPadding, listArea.width - (contentAreaSmallPadding * 2), listArea.height - (contentAreaSmallPadding * 2), reputationPanereputationDetails, service);
		childItems.add(reputationList);
		
		// This default selection may later be replaced when the owning pane restores a saved
		// selection.
		selectCurrentLocation();
	}

	/**
	 * Selects the faction controlling the current zone, if there is one.
	 */
	private void selectCurrentLocation() {
		OverworldLocation zoneLocation = service.overworldData.getOverworldLocation(service.currentZone);
	
		if (zoneLocation == null) {
			return;
		}
		
		Faction faction = zoneLocation.getControllingFaction();
		
		if (faction == null) {
			return;
		}
		
		// The list identifies entries by the faction id as a string.
		String id = "" + faction.id;
		reputationList.selectItem(id);
	}

	@Override
	protected void _draw(Graphics2D g) {
		
		// Each background is created on the first draw and reused after that, so the panel art is
		// built only once per element.
		if (listBackground == null) {
			listBackground = PanelBuilder.getPanelContentArea(listArea.width, listArea.height);
		}
		g.drawImage(listBackground, shape.x + listArea.x, shape.y + listArea.y, null);
		
		if (contentBackground == null) {
			contentBackground = PanelBuilder.getPanelContentArea(contentArea.width, contentArea.height);
		}
		g.drawImage(contentBackground, shape.x + contentArea.x, shape.y + contentArea.y, null);
	}
	
	public void refreshList() {
		reputationList.initializeList();
	}

	public void refresh() {
		reputationList.initializeList();
	}

	public void selectItem(String lastSelected) {
		if (reputationList == null) {
			return;
		}
		
		this.reputationList.selectItem(lastSelected);
	}

	public String getSelected() {
		// Returns null when the list is missing, which the caller treats as no selection.
		if (reputationList == null) {
			return null;
		}
		
		return this.reputationList.getSelected();
	}
}
