/*
 * Shows details for the item chosen in a bolster pane. refresh draws the panel into an offscreen
 * image in this order: title, description, station note, the item, then the required materials. It
 * also rebuilds the children as a single bolster button, and _draw only copies the image. Each add
 * helper draws at yAt and returns the next y, so the order of calls sets the layout. Selecting an
 * item, or null, renders the panel again. After a successful bolster, the button refreshes the
 * owning pane's list and clears the selection.
 */
package dot.gui.crafting.bolster;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.IngredientColumnsRenderer;
import dot.gui.PanelBuilder;
import dot.interaction.bolster.BolsterService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class BolsterPaneBolsterDetails extends UxConcreteElement {
	private final GameContextService service;
	private final CraftingStationType craftingStationType;
	private final BolsterPaneContents bolsterPane;
	private ItemStack selectedItem;
	/**
	 * This is a pre-rendered snapshot that changes only through refresh, not on every frame.
	 */
	private BufferedImage panelImage;

	private ComplexButton craftButton;

	public BolsterPaneBolsterDetails(Rectangle shape, GameContextService service, CraftingStationType craftingStationType, BolsterPaneContents bolsterPane) {
		super(shape);
		this.service = service;
		this.craftingStationType = craftingStationType;
		this.selectedItem = null;
		this.bolsterPane = bolsterPane;
		// The constructor renders at once, so the "No item selected" state shows before anything
		// is chosen.
		refresh();
	}

	public ItemStack selectedItem() {
		return selectedItem;
	}

	public void selectBolster(ItemStack bolster) {
		this.selectedItem = bolster;
		refresh();
	}

	private void refresh() {
		// Children are cleared first so the old button goes away; each render adds at most one
		// button.
		childItems.clear();
		BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		BufferedImage paperBackground = PanelBuilder.getPanelContentArea(shape.width, shape.height);
		g.drawImage(paperBackground, 0, 0, null);

		int yAt = DefinedUIConstants.getScaledContentAreaPadding() + Utils.uiScale(10);
		int xAt = DefinedUIConstants.getScaledContentAreaPadding();
		// With nothing selected, only the placeholder line is drawn and no button is added.
		if (selectedItem == null) {
			g.setColor(Color.white);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.drawString(GameContextService.L("No item selected"), xAt, yAt);
			g.dispose();
			this.panelImage = image;
			childItems.clear();
			return;
		}

		yAt -= Utils.uiScale(2);
		yAt = addTitle(g, GameContextService.L("Bolster Item"), xAt, yAt);
		yAt = addDescription(g, xAt, yAt);
		yAt = addStationRequirement(g, xAt, yAt);
		yAt += Utils.uiScale(2);

		yAt = addBolsterItem(g, xAt, yAt);
		yAt += Utils.uiScale(30);

		yAt = addTitle(g, GameContextService.L("Required Materials"), xAt, yAt);
		yAt = addRequiredMaterials(g, xAt, yAt);

		yAt = addBolsterButton(g, xAt, yAt);
		g.dispose();

		this.panelImage = image;
	}

	private int addBolsterButton(Graphics2D g, int xAt, int yAt) {
		// The command reads selectedItem when it is pressed, not when the button is built, and it
		// does nothing if the selection has been cleared.
		BolsterPaneBolsterDetails parent = this;
		ICommand craftCommand = () -> {
			if (parent.selectedItem == null) {
				return;
			}

			BolsterService bolsterService = parent.service.bolsterService;
			boolean didBolster = bolsterService.bolsterItem(parent.selectedItem, parent.craftingStationType);
			if (didBolster) {
				// On success the pane list is reloaded, then selectBolster(null) renders the empty
				// state again, which removes the button.
				parent.bolsterPane.refreshList();
				parent.selectBolster(null);
			}
		};

		// The label adds the key bound to "uiPrimary" to the localized "Bolster" text.
		String title = service.keyBindings.printKey(GameContextService.L("Bolster"), "uiPrimary");
		int buttonWidth = Utils.uiScale(100);
		// The button is a live child in screen coordinates, not part of the image. It is centered
		// by half the spare width (a 300-wide panel gives x = shape.x + 100 at scale 1) and placed
		// a scaled 30 pixels below the materials.
		craftButton = new ComplexButton(service, shape.x + Utils.half(shape.width - buttonWidth), shape.y + yAt + Utils.uiScale(30), buttonWidth, title, craftCommand);
		GuiUtils.styleStandardButton(craftButton, buttonWidth, Utils.uiScale(34));
		childItems.add(craftButton);
		// yAt is returned unchanged, because the button takes up no room in the image.
		return yAt;
	}

	private int addRequiredMaterials(Graphics2D g, int xAt, int yAt) {
		yAt += Utils.uiScale(10);

		ArrayList<ItemStack> requiredItems = service.bolsterService.getRequiredBolsterItems(selectedItem.itemData);
		// The renderer gets its own copy of the service's list.
		ArrayList<ItemStack> items = new ArrayList<>(requiredItems);

		IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
		// Only the materials column turns on nearby storage and a green highlight; the single-item
		// column below uses the renderer's defaults.
		columnsRenderer.includeNearbyStorage = true;
		columnsRenderer.highlightColor = Color.green;
		yAt = columnsRenderer.addColumn(g, this, items, true, true, xAt, yAt);
		return yAt;
	}

	private int addBolsterItem(Graphics2D g, int xAt, int yAt) {
		yAt += Utils.uiScale(10);

		ArrayList<ItemStack> items = new ArrayList<>();
		items.add(selectedItem);

		IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
		yAt = columnsRenderer.addColumn(g, this, items, false, false, xAt, yAt);
		return yAt;
	}

	private int addStationRequirement(Graphics2D g, int xAt, int yAt) {
		ItemRepairInfo repairInfo = selectedItem.itemData.repairInfo;
		// At a Workbench the note is skipped and y does not move. Any other station adds the
		// "Requires Workbench" line a scaled 21 pixels lower.
		if (craftingStationType == CraftingStationType.Workbench) {
			return yAt;
		}

		g.setColor(new Color(13537044));
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		g.drawString(GameContextService.L("Requires Workbench"), xAt, yAt += Utils.uiScale(21));
		return yAt;
	}

	private int addDescription(Graphics2D g, int xAt, int yAt) {
		yAt += Utils.uiScale(2);
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		g.setColor(new Color(14145495));
		g.drawString(GameContextService.L("Bolster this item, improving its durability and defenses."), xAt, yAt += Utils.uiScale(19));
		return yAt;
	}

	private int addTitle(Graphics2D g, String text, int xAt, int yAt) {
		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text22));
		// Titles move down 8 pixels before drawing, so the returned y is the title's baseline.
		yAt += 8;
		g.drawString(text, xAt, yAt);
		return yAt;
	}

	@Override
	protected void _draw(Graphics2D g) {
		if (panelImage == null) {
			return;
		}
		g.drawImage(panelImage, shape.x, shape.y, null);
	}

	/**
	 * Triggers the button from code, such as a key binding. It does nothing until an item has been
	 * selected at least once, because only then is a button created.
	 */
	public void craftSelectedItem() {
		if (craftButton == null) {
			return;
		}
		craftButton.execute();
	}
}
