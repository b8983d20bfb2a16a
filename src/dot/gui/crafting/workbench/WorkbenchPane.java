/*
 * Shows a workbench window with a column of tab buttons on the left and the contents of one open
 * tab on the right. The Craft, Salvage and Repair buttons are always built, and a Bolster button
 * only when the player's BolsterUnlocked stat is above zero. Each button's command swaps the open
 * tab: the old contents are removed from the children, every side button is unhighlighted, then
 * new contents are created in the content area and the matching button is highlighted. The content
 * area's position and size are worked out in refresh, which must run before any tab is selected.
 * Other callers can re-read or act on whichever tab is open through refreshOpenTab and
 * craftSelected.
 */
package dot.gui.crafting.workbench;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.LargeSquareButton;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.crafting.bolster.BolsterPaneContents;
import dot.gui.crafting.recipes.RecipePaneContents;
import dot.gui.crafting.repair.RepairPaneContents;
import dot.gui.crafting.salvage.SalvagePaneContents;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class WorkbenchPane extends Pane implements ScreenSizeDependent, IUpdater {
	private final ScreenInfo screenInfo;
	private final GameContextService service;
	private final CraftingStationType station;
	
	/**
	 * The contents shown right of the buttons, or null when no tab is open; it is also held in
	 * childItems, so the two must be changed together.
	 */
	private UxConcreteElement openTab;

	/**
	 * Buttons whose highlight is cleared when a tab is deselected; holds three or four entries,
	 * depending on whether Bolster is unlocked.
	 */
	private ArrayList<LargeSquareButton> sideButtons;
	private LargeSquareButton salvageButton;
	private LargeSquareButton repairButton;
	private LargeSquareButton bolsterButton;
	private LargeSquareButton craftButton;
	
	/**
	 * Panel background with the localized title, built once at the pane's full scaled size and
	 * reused afterwards.
	 */
	private BufferedImage image;
	/**
	 * Content-area origin relative to the pane; tabs add shape.x and shape.y to it to get screen
	 * coordinates.
	 */
	private int xContent;
	private int yContent;
	private int contentWidth;
	private int contentHeight;
	
	public WorkbenchPane(ScreenInfo info, GameContextService service, CraftingStationType station) {
		// Base size in unscaled units; the next two lines turn it into scaled pixels before
		// anything measures against shape.
		super(new Rectangle(0, 0, 936, 585));
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		
		this.screenInfo = info;
		this.service = service;
		this.alwaysConsumeMouseEvent = true;
		this.station = station;
		this.openTab = null;
		this.sideButtons = new ArrayList<LargeSquareButton>();
		
		// Order matters: refresh creates craftButton and the content dimensions that
		// selectCraftTab reads, and only then is the pane centred.
		this.refresh();
		this.selectCraftTab();
		this.resize();
	}
	
	/**
	 * Rebuilds all child items from scratch, so any open tab is dropped from the children by the
	 * clear.
	 */
	private void refresh() {
		this.sideButtons.clear();
		this.childItems.clear();
		
		GuiUtils.addExitButton(this);
		
		// Each tab command calls back into this pane through this reference.
		final WorkbenchPane parent = this;
		final ICommand craftCommand = () -> parent.selectCraftTab();
		final ICommand salvageCommand = () -> parent.selectSalvageTab();
		final ICommand repairCommand = () -> parent.selectRepairTab();
		final ICommand bolsterCommand = () -> parent.selectBolsterTab();
		
		//Build the tab buttons (bolster only when unlocked)
		final int buttonMargin = Utils.uiScale(12);
		final int padding = DefinedUIConstants.getScaledPanelBorderPadding();
		final int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		// Buttons stack downward from below the title; for example, with padding 10, title 40,
		// button height 100 and margin 12, they land at y 50, 162, 274 and 386.
		int yAt = padding + titleHeight;
		int xAt = padding;
		
		this.craftButton = new LargeSquareButton(this.screenInfo, 
												 xAt, 
												 yAt, 
												 GameContextService.L("Craft"), 
												 "square_crafting", 
												 craftCommand);
		this.addChildItem(this.craftButton);
		this.sideButtons.add(this.craftButton);
		
		yAt += this.craftButton.shape.height + buttonMargin;
		this.salvageButton = new LargeSquareButton(this.screenInfo, 
												   xAt, 
												   yAt, 
												   GameContextService.L("Salvage"), 
												   "square_salvage", 
												   salvageCommand);
		this.addChildItem(this.salvageButton);
		this.sideButtons.add(this.salvageButton);
		
		yAt += this.salvageButton.shape.height + buttonMargin;
		this.repairButton = new LargeSquareButton(this.screenInfo, 
												  xAt, 
												  yAt, 
												  GameContextService.L("Repair"), 
												  "square_repair", 
												  repairCommand);
		this.addChildItem(this.repairButton);
		this.sideButtons.add(this.repairButton);
		
		yAt += this.repairButton.shape.height + buttonMargin;
		// The Bolster button and its command exist only when this stat total is positive, so
		// bolsterButton stays null otherwise.
		final double canBolster = this.service.player.statsComponent.getTotal("BolsterUnlocked");
		if (canBolster > 0) {
			this.bolsterButton = new LargeSquareButton(this.screenInfo, 
													   xAt,
													   yAt, 
													   GameContextService.L("Bolster"), 
													   "square_bolster", 
													   bolsterCommand);
			this.addChildItem(this.bolsterButton);
			this.sideButtons.add(this.bolsterButton);
		}
		
		//Compute some dimensions
		final int contentMargin = DefinedUIConstants.getScaledContentBetweenMargin();
		final int leftButtonWidth = this.craftButton.shape.width;
		// The content sits right of the button column; for example, with padding 10, button width
		// 100 and margin 8, xContent is 118, and a 936-wide pane gives a contentWidth of 936 − 118
		// − 10 = 808.
		this.xContent = padding + leftButtonWidth + contentMargin;
		this.yContent = padding + titleHeight;
		this.contentWidth = this.shape.width - this.xContent - padding;
		// Padding is taken off both top and bottom, plus the title; for example, 585 − 20 − 40 =
		// 525.
		this.contentHeight = this.shape.height - (padding * 2) - titleHeight;
		
		if (this.image == null) {
			PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Workbench"), 
																		  this.shape.width, 
																		  this.shape.height);
			this.image = details.backgroundImage;
		}
	}
	
	private void selectBolsterTab() {
		// Clicking the tab that is already open does nothing, so its contents and their state are
		// kept.
		if (this.bolsterButton.isHighlighted()) {
			return;
		}
		
		this.deselectOpenTab();
		this.bolsterButton.setHighlight(true);
		// Each selection builds a fresh contents object at the pane's current screen position, so
		// a later move of the pane does not shift it.
		this.openTab = new BolsterPaneContents(this.shape.x + this.xContent, 
											   this.shape.y + this.yContent, 
											   this.contentWidth, 
											   this.contentHeight, 
											   this.service, 
											   this.station);
		this.childItems.add(this.openTab);
	}
	
	private void selectRepairTab() {
		if (this.repairButton.isHighlighted()) {
			return;
		}

		this.deselectOpenTab();
		this.repairButton.setHighlight(true);
		this.openTab = new RepairPaneContents(this.shape.x + this.xContent, 
											  this.shape.y + this.yContent, 
											  this.contentWidth, 
											  this.contentHeight, 
											  this.service, 
											  this.station);
		this.childItems.add(this.openTab);
	}
	
	private void selectSalvageTab() {
		if (this.salvageButton.isHighlighted()) {
			return;
		}
		
		this.deselectOpenTab();
		this.salvageButton.setHighlight(true);
		this.openTab = new SalvagePaneContents(this.shape.x + this.xContent, 
											   this.shape.y + this.yContent, 
											   this.contentWidth, 
											   this.contentHeight, 
											   this.service, 
											   this.station);
		this.childItems.add(this.openTab);
	}
	
	/**
	 * Public, unlike the other tab selectors, so callers outside the pane can return it to the
	 * recipe tab.
	 */
	public void selectCraftTab() {
		if (this.craftButton.isHighlighted()) {
			return;
		}

		this.deselectOpenTab();
		this.craftButton.setHighlight(true);
		this.openTab = new RecipePaneContents(this.shape.x + this.xContent, 
											  this.shape.y + this.yContent, 
											  this.contentWidth, 
											  this.contentHeight, 
											  this.service, 
											  this.station, 
											  false);
		this.childItems.add(this.openTab);
	}
	
	/**
	 * Passes a refresh on to whichever contents type is open; with no tab open, every instanceof
	 * test fails and nothing happens.
	 */
	public void refreshOpenTab() {
		if (this.openTab instanceof RecipePaneContents) {
			RecipePaneContents pane = (RecipePaneContents)this.openTab;
			pane.refresh();
			return;
		}
		if (this.openTab instanceof SalvagePaneContents) {
			SalvagePaneContents pane = (SalvagePaneContents)this.openTab;
			pane.refresh();
			return;
		}
		if (this.openTab instanceof RepairPaneContents) {
			RepairPaneContents pane = (RepairPaneContents)this.openTab;
			pane.refresh();
			return;
		}
		if (this.openTab instanceof BolsterPaneContents) {
			BolsterPaneContents pane = (BolsterPaneContents)this.openTab;
			pane.refresh();
			return;
		}
	}
	
	/**
	 * Triggers the open tab's main action: repair for the Repair tab, and craftSelectedItem for
	 * the Recipe, Salvage and Bolster tabs.
	 */
	public void craftSelected() {
		if (this.openTab == null) {
			return;
		}
		if (this.openTab instanceof RecipePaneContents) {
			RecipePaneContents pane = (RecipePaneContents)this.openTab;
			pane.craftSelectedItem();
			return;
		}
		if (this.openTab instanceof SalvagePaneContents) {
			SalvagePaneContents pane = (SalvagePaneContents)this.openTab;
			pane.craftSelectedItem();
			return;
		}
		if (this.openTab instanceof RepairPaneContents) {
			RepairPaneContents pane = (RepairPaneContents)this.openTab;
			pane.repairSelectedItem();
			return;
		}
		if (this.openTab instanceof BolsterPaneContents) {
			BolsterPaneContents pane = (BolsterPaneContents)this.openTab;
			pane.craftSelectedItem();
			return;
		}
	}
	
	/**
	 * Also clears every button's highlight, so the tab selected next is the only one highlighted.
	 */
	public void deselectOpenTab() {
		if (this.openTab != null) {
			this.childItems.remove(this.openTab);
			this.openTab = null;
		}
		
		for (LargeSquareButton sideButton : this.sideButtons) {
			sideButton.setHighlight(false);
		}
	}
	
	@Override
	public void resize() {
		// Keeps the pane centred; contents that are already open keep the coordinates they were
		// created with.
		this.center(this.service);
	}	
	
	@Override
	public void update(double delta) {
		this.fade = GuiUtils.updateFade(this.fade, delta);
	}
	
	@Override
	protected void _draw(Graphics2D g) {
		// The fade is drawn first, so the background image is painted over it at the pane's
		// position.
		GuiUtils.drawFade(g, this.service, this.fade);
		
		if (this.image != null) {
			g.drawImage(this.image, this.shape.x, this.shape.y, null);
		}
	}
}
