/*
 * Modal reputation window. It builds a titled panel background image and places a contents element
 * that fills the area inside the border padding and below the title. It remembers the user's
 * selected reputation entry across openings: the selection is saved to global data when the window
 * closes and restored at the end of the constructor.
 */
package dot.gui.reputation;

import dot.GameContextService;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.services.data.GlobalDataService;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ReputationPane extends Pane implements ScreenSizeDependent, IUpdater {

	private final ReputationPaneContents reputationPaneContents;
	private final GameContextService service;
	protected ScreenInfo screenInfo;
	private BufferedImage image;
	
	public ReputationPane(GameContextService service) {
		// The base size is given in unscaled units and then scaled for the UI just below.
		super(new Rectangle(0, 0, 860, 620));
		
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		screenInfo = service.gameStateManager;
		this.alwaysConsumeMouseEvent = true;
		this.service = service;
		GuiUtils.addExitButton(this);
		
		int padding = DefinedUIConstants.getScaledPanelBorderPadding();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		
		// The contents start below the title bar and are inset by the border padding on each side,
		// so each dimension shrinks by twice the padding.
		reputationPaneContents = new ReputationPaneContents(padding, padding + titleHeight, shape.width - padding * 2, shape.height - (padding * 2) - titleHeight, service);
		childItems.add(reputationPaneContents);
		
		// Saving is hooked to closing, so the selection is stored however the window is closed.
		this.onCloseExtend(() -> saveSettings());
		
		resize();
		refresh();
		// Loading runs after the contents exist, so a stored selection overrides the current-zone
		// faction that the contents choose for themselves.
		loadSettings();
	}
	
	/**
	 * Stores the currently selected reputation entry, if any.
	 */
	private void saveSettings() {
		GlobalDataService globalDataService = service.globalDataService;
		
		// The key is cleared first so that closing with nothing selected leaves no stale value.
		globalDataService.clearData("last_selected_reputation");
	
		String selected = reputationPaneContents.getSelected();
		if (selected != null) {
			globalDataService.setData("last_selected_reputation", selected);
		}
	}

	/**
	 * Restores the previously selected reputation entry, if any.
	 */
	private void loadSettings() {
		GlobalDataService globalDataService = service.globalDataService;
		
		String lastSelected = globalDataService.getData("last_selected_reputation", String.class);
		if (lastSelected != null) {
			reputationPaneContents.selectItem(lastSelected);
		}
	}
	
	protected void refresh() {
		createImage();
	}

	private void createImage() {
		PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Reputation"), shape.width, shape.height);	
		image = details.backgroundImage;
	}

	@Override
	public void resize() {
		center(service);
	}

	@Override
	public void update(double delta) {
		fade = GuiUtils.updateFade(fade, delta);
	}
	
	@Override
	protected void _draw(Graphics2D g) {
		GuiUtils.drawFade(g, service, fade);
		
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}
}
