/*
 * Lays out the enchanting screen as three columns: an item list on the left, the known-enchantment
 * list in the middle and a potency details pane filling the rest. All three children share the
 * same EnchantingContext, and both lists receive the details pane, so it is built first. Drawing
 * puts a title above each child and paints a background panel for each column, built once on first
 * draw and then reused. The public methods forward refresh, crafting and fading requests to the
 * matching child.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.enchantments.Enchantment;
import dot.data.items.InventoryItem;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class EnchantPaneContents extends UxConcreteElement {
	private final CraftingStationType station;
	
	public final EnchantingPaneItemList itemList;
	public final EnchantingPaneEnchantList enchantList;
	private final EnchantingPaneDetails enchantingPaneDetails;
	private final GameContextService service;
	private final EnchantingContext enchantingContext;
	
	private final Rectangle itemListArea;
	private final Rectangle itemListArea2;
	private final Rectangle detailsArea;
	
	private final Font titleFont;
	
	protected ScreenInfo screenInfo;
	
	private BufferedImage listBackground;
	private BufferedImage list2Background;
	private BufferedImage detailsBackground;
	
	public EnchantPaneContents(
			final int x,
			final int y,
			final int width,
			final int height,
			final GameContextService service,
			final EnchantingContext enchantingContext,
			final CraftingStationType station) {
		super(new Rectangle(x, y, width, height));
		// Mouse events landing on this panel are consumed even where no child handles them.
		this.alwaysConsumeMouseEvent = true;
		
		this.station = station;
		this.service = service;
		this.enchantingContext = enchantingContext;
		
		// Column widths: with scale 1, a 1000-wide panel and a margin of 10, the details column
		// starts at x 480 (260 + 200 + 10 + 10) and is 520 wide.
		final int list1Width = Utils.uiScale(260);
		final int list2Width = Utils.uiScale(200);
		final int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
		DefinedUIConstants.getScaledContentAreaPadding();
		final int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
		// Band across the top of every column reserved for its title text.
		final int titleTextHeight = Utils.uiScale(20);
		
		this.titleFont = Utils.uiScale(DefinedFonts.Text16Bold);
		
		// details
		this.detailsArea = new Rectangle(
				list1Width + list2Width + betweenMargin + betweenMargin,
				titleTextHeight,
				this.shape.width - list1Width - list2Width - betweenMargin - betweenMargin,
				this.shape.height - titleTextHeight);
		// Created before both lists because each list takes it as a constructor argument.
		this.enchantingPaneDetails = new EnchantingPaneDetails(
				new Rectangle(
						this.shape.x + this.detailsArea.x + contentAreaSmallPadding,
						this.shape.y + this.detailsArea.y + contentAreaSmallPadding,
						this.detailsArea.width - contentAreaSmallPadding * 2,
						this.detailsArea.height - contentAreaSmallPadding * 2),
				this.service,
				this.enchantingContext,
				station,
				this);
		this.childItems.add(this.enchantingPaneDetails);
		
		// item list
		this.itemListArea = new Rectangle(0, titleTextHeight, list1Width, this.shape.height - titleTextHeight);
		this.itemList = new EnchantingPaneItemList(
				this.shape.x + this.itemListArea.x + contentAreaSmallPadding,
				this.shape.y + this.itemListArea.y + contentAreaSmallPadding,
				this.itemListArea.width - contentAreaSmallPadding * 2,
				this.itemListArea.height - contentAreaSmallPadding * 2,
				this.service,
				this.enchantingContext,
				this.enchantingPaneDetails,
				station);
		this.childItems.add(this.itemList);
		
		// enchantment list
		final ArrayList<Enchantment> knownEnchantments = service.playerEnchantments.enchantments;
		this.itemListArea2 = new Rectangle(list1Width + betweenMargin, titleTextHeight, list2Width, this.shape.height - titleTextHeight);
		this.enchantList = new EnchantingPaneEnchantList(
				this.service,
				this.enchantingContext,
				this.shape.x + this.itemListArea2.x + contentAreaSmallPadding,
				this.shape.y + this.itemListArea2.y + contentAreaSmallPadding,
				this.itemListArea2.width - contentAreaSmallPadding * 2,
				this.itemListArea2.height - contentAreaSmallPadding * 2,
				knownEnchantments,
				this.enchantingPaneDetails,
				station);
		this.childItems.add(this.enchantList);
	}
	
	@Override
	protected void _draw(final Graphics2D g) {
		g.setFont(this.titleFont);
		g.setColor(DefinedColors.PanelText);
		// Each title sits 14 scaled pixels above its child's top and 5 to its left, inside the
		// title band.
		g.drawString(GameContextService.L("Items"), this.itemList.shape.x - Utils.uiScale(5), this.itemList.shape.y - Utils.uiScale(14));
		g.drawString(GameContextService.L("Enchantments"), this.enchantList.shape.x - Utils.uiScale(5), this.enchantList.shape.y - Utils.uiScale(14));
		g.drawString(GameContextService.L("Potency"), this.enchantingPaneDetails.shape.x - Utils.uiScale(5), this.enchantingPaneDetails.shape.y - Utils.uiScale(14));
		
		// draw the left column
		if (this.listBackground == null) {
			this.listBackground = PanelBuilder.getPanelContentArea(this.itemListArea.width, this.itemListArea.height);
		}
		g.drawImage(this.listBackground, this.shape.x + this.itemListArea.x, this.shape.y + this.itemListArea.y, null);
		
		// draw the middle column
		if (this.list2Background == null) {
			this.list2Background = PanelBuilder.getPanelContentArea(this.itemListArea2.width, this.itemListArea2.height);
		}
		g.drawImage(this.list2Background, this.shape.x + this.itemListArea2.x, this.shape.y + this.itemListArea2.y, null);
		
		// draw the right side
		if (this.detailsBackground == null) {
			this.detailsBackground = PanelBuilder.getPanelContentArea(this.detailsArea.width, this.detailsArea.height);
		}
		g.drawImage(this.detailsBackground, this.shape.x + this.detailsArea.x, this.shape.y + this.detailsArea.y, null);
	}
	
	/**
	 * Refreshes only the item list
	 */
	public void refreshList() {
		this.itemList.refresh();
	}
	
	public void refresh() {
		this.itemList.refresh();
	}
	
	/**
	 * Crafting is done by the details pane, using its own selections.
	 */
	public void craftSelectedItem() {
		if (this.enchantingPaneDetails == null) return;
		this.enchantingPaneDetails.craftSelectedItem();
	}
	
	/**
	 * Passes the chosen item to the enchantment list, which fades the entries that do not fit it.
	 */
	public void fadeInvalidEnchantments(final InventoryItem item) {
		this.enchantList.fadeInvalidEnchantments(item);
	}
	
	/**
	 * Passes the chosen enchantment to the item list so it can fade the items that do not fit it.
	 */
	public void fadeInvalidItems(final Enchantment item) {
		this.itemList.fadeInvalidItems(item);
	}
}
