/*
 * Shows the player's enchanted inventory items that can be dechanted, as a scrolling list grouped
 * under five collapsible headers: weapons, armor, jewelry, offhand and miscellaneous. Calling
 * refresh first rebuilds the row elements from the inventory and then stacks the headers and rows
 * top to bottom, storing the total height that the scroll pane reports. Clicking any header also
 * runs refresh, so a collapse or expand takes effect through the same rebuild. Rows mark
 * themselves selected when their stack is the one held in the shared DechantContext. Drawing
 * paints every child at the scroll offset, or a notice when no category has rows.
 */
package dot.gui.enchanting.dechant;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.itemlist.ItemListCategory;
import dot.items.PlayerInventory;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class DechantPaneItemList extends ScrollPane {
	private final CraftingStationType station;
	private final PlayerInventory playerInventory;
	private final DechantPaneDetails dechantPaneDetails;
	private final DechantContext dechantContext;
	
	/**
	 * Pixel height of the laid-out content measured from the pane's top, plus padding; zero when
	 * every category is empty.
	 */
	private int contentHeight;
	
	private final ItemListCategory armorCategory;
	private final ItemListCategory jewelryCategory;
	private final ItemListCategory weaponCategory;
	private final ItemListCategory miscCategory;
	private final ItemListCategory offhandCategory;
	
	/**
	 * Rows per category, rebuilt by each refreshItems call; the constructor's refresh makes them
	 * non-null before any draw.
	 */
	private ArrayList<DechantListCategoryItem> weapons;
	private ArrayList<DechantListCategoryItem> armors;
	private ArrayList<DechantListCategoryItem> jewelry;
	private ArrayList<DechantListCategoryItem> miscs;
	private ArrayList<DechantListCategoryItem> offhands;
	
	public DechantPaneItemList(
			final int x,
			final int y,
			final int width,
			final int height,
			final DechantContext dechantContext,
			final DechantPaneDetails dechantPaneDetails,
			final PlayerInventory playerInventory,
			final CraftingStationType station) {
		super(x, y, width, height, null);
		this.dechantPaneDetails = dechantPaneDetails;
		this.playerInventory = playerInventory;
		this.station = station;
		this.drawBorder = false;
		this.dechantContext = dechantContext;
		
		final DechantPaneItemList parent = this;
		// category objects
		final ICommand categoryClick = () -> parent.refresh();
		// Headers start at the pane origin; recalculateCategory sets their real y on every
		// refresh.
		this.weaponCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, this.shape, LocalizableText.T("Weapons"));
		this.armorCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, this.shape, LocalizableText.T("Armor"));
		this.jewelryCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, this.shape, LocalizableText.T("Jewelry"));
		this.offhandCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, this.shape, LocalizableText.T("Offhand"));
		this.miscCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, this.shape, LocalizableText.T("Miscellaneous"));
		
		// Headers stay in childItems for the pane's lifetime, ahead of the rows that each refresh
		// removes and re-adds, so drawing paints them first.
		this.childItems.add(this.weaponCategory);
		this.childItems.add(this.armorCategory);
		this.childItems.add(this.jewelryCategory);
		this.childItems.add(this.offhandCategory);
		this.childItems.add(this.miscCategory);
		
		// Fills the five row lists and sets contentHeight, which _drawPaneContents and
		// getContentsHeight read.
		this.refresh();
	}
	
	/**
	 * Places one header and its rows from yPosition down and returns the next free y. An empty
	 * list hides the header and returns yPosition unchanged. Example: header height 20 at
	 * yPosition 100 with three rows of 20 returns 120 when collapsed (rows hidden) and 180 when
	 * expanded.
	 */
	private int recalculateCategory(final ItemListCategory category, final ArrayList<DechantListCategoryItem> items, int yPosition) {
		if (items.isEmpty()) {
			category.setVisible(false);
			return yPosition;
		}
		category.setVisible(true);
		// Positions use the same absolute coordinates as this.shape.y, not offsets from the pane
		// top.
		category.shape.y = yPosition;
		yPosition += category.shape.height;
		
		// adjust item y position and visibility
		if (category.isCollapsed) {
			for (final DechantListCategoryItem item : items) {
				item.setVisible(false);
			}
		}
		else {
			for (final DechantListCategoryItem item : items) {
				item.setVisible(true);
				item.shape.y = yPosition;
				yPosition += item.shape.height;
			}
		}
		
		// Each non-empty category overwrites this, so the last non-empty one decides the height.
		this.contentHeight = yPosition
				- this.shape.y
				+ Utils.uiScale(30); // padding
		return yPosition;
	}
	
	/**
	 * Rebuilds the rows, then lays categories out in the fixed order weapons, armor, jewelry,
	 * offhand, misc, each starting where the previous one ended.
	 */
	public void refresh() {
		this.refreshItems();
		
		int yPosition = this.shape.y;
		// Reset so that an inventory with no rows leaves a height of 0, since recalculateCategory
		// only writes it for non-empty categories.
		this.contentHeight = 0;
		yPosition = this.recalculateCategory(this.weaponCategory, this.weapons, yPosition);
		yPosition = this.recalculateCategory(this.armorCategory, this.armors, yPosition);
		yPosition = this.recalculateCategory(this.jewelryCategory, this.jewelry, yPosition);
		yPosition = this.recalculateCategory(this.offhandCategory, this.offhands, yPosition);
		yPosition = this.recalculateCategory(this.miscCategory, this.miscs, yPosition);
		
		// Runs after contentHeight is final, so the scroll range matches the new layout.
		this.recalculateScroll();
	}
	
	/**
	 * Drops the previous rows from childItems while keeping the headers, filters the inventory,
	 * sorts it by name, buckets it by type and creates one row per unit of each stack.
	 */
	private void refreshItems() {
		{ // remove existing drawn items
			// Rows are gathered first and removed afterwards so childItems is not changed during
			// the for-each over it.
			final ArrayList<UxElement> toRemove = new ArrayList<>();
			
			for (final UxElement item : this.childItems) {
				if (! (item instanceof DechantListCategoryItem)) continue;
				item.setVisible(false);
				toRemove.add(item);
			}
			
			this.childItems.removeAll(toRemove);
		}
		
		// get stream of weapons, armor, and misc items
		final ArrayList<InventoryItem> items = this.playerInventory
				.streamWeaponsAndArmor()
				// only enchanted items
				.filter(x -> x.itemStack.enchantment != null)
				
				// exclude equipped items
				.filter(x -> !x.isEquipped)
				
				// exclude alternate items
				.filter(x -> !x.isAlternate)
				
				// exclude favorite items
				.filter(x -> !x.isFavorite)
				
				// sort by name
				.sorted(InventoryItem.nameComparator)
				.collect(Utils.toArrayList());
		
		// Buckets hold ItemStack references; the same stack can appear more than once.
		final ArrayList<ItemStack> weaponItems = new ArrayList<>();
		final ArrayList<ItemStack> armorItems = new ArrayList<>();
		final ArrayList<ItemStack> jewelryItems = new ArrayList<>();
		final ArrayList<ItemStack> offhandItems = new ArrayList<>();
		final ArrayList<ItemStack> miscItems = new ArrayList<>();
		
		// separate items by category
		for (final InventoryItem item : items) {
			final ItemData itemData = item.itemStack.itemData;
			
			// exclude broken items
			final ItemCondition condition = item.itemStack.getItemCondition();
			// Broken stacks are dropped here rather than in the stream, after the name sort.
			if (condition == ItemCondition.Broken) continue;
			
			final ItemType itemType = itemData.itemType;
			// The first matching test wins: weapon, then armor, then necklace or ring, then
			// offhand; anything else is miscellaneous.
			if (itemType.isWeapon()) {
				// A stack of amount 3 adds the same ItemStack three times, giving three rows;
				// amount 0 adds none.
				for (int z = 0; z < item.itemStack.amount; z++) weaponItems.add(item.itemStack);
			}
			else if (itemType.isArmor()) {
				for (int z = 0; z < item.itemStack.amount; z++) armorItems.add(item.itemStack);
			}
			else if (itemType.equipType == EquipType.Necklace || itemType.equipType == EquipType.Ring) {
				for (int z = 0; z < item.itemStack.amount; z++) jewelryItems.add(item.itemStack);
				
			}
			else if (itemType.equipType == EquipType.OffHand) {
				for (int z = 0; z < item.itemStack.amount; z++) offhandItems.add(item.itemStack);
			}
			else {
				for (int z = 0; z < item.itemStack.amount; z++) miscItems.add(item.itemStack);
			}
		}
		
		// create weapon list items
		this.weapons = new ArrayList<>();
		for (final ItemStack weaponItem : weaponItems) {
			// Rows start at the pane origin; recalculateCategory gives them their y.
			final DechantListCategoryItem item = new DechantListCategoryItem(this.shape.x, this.shape.y, weaponItem, this.dechantPaneDetails, this.shape);
			// Identity comparison, so selection survives a rebuild only while the same ItemStack
			// object is still in the inventory; every row made from a multi-unit stack matches, so
			// all of them are marked.
			if (this.dechantContext.selectedItem == weaponItem) item.isSelected = true;
			this.weapons.add(item);
			this.childItems.add(item);
		}
		
		// create armor list items
		this.armors = new ArrayList<>();
		for (final ItemStack armorItem : armorItems) {
			final DechantListCategoryItem item = new DechantListCategoryItem(this.shape.x, this.shape.y, armorItem, this.dechantPaneDetails, this.shape);
			if (this.dechantContext.selectedItem == armorItem) item.isSelected = true;
			this.armors.add(item);
			this.childItems.add(item);
		}
		
		// create jewelry list items
		this.jewelry = new ArrayList<>();
		for (final ItemStack jewelryItem : jewelryItems) {
			final DechantListCategoryItem item = new DechantListCategoryItem(this.shape.x, this.shape.y, jewelryItem, this.dechantPaneDetails, this.shape);
			if (this.dechantContext.selectedItem == jewelryItem) item.isSelected = true;
			this.jewelry.add(item);
			this.childItems.add(item);
		}
		
		// create offhand list items
		this.offhands = new ArrayList<>();
		for (final ItemStack offhandItem : offhandItems) {
			final DechantListCategoryItem item = new DechantListCategoryItem(this.shape.x, this.shape.y, offhandItem, this.dechantPaneDetails, this.shape);
			if (this.dechantContext.selectedItem == offhandItem) item.isSelected = true;
			this.offhands.add(item);
			this.childItems.add(item);
		}
		
		// create misc list items
		this.miscs = new ArrayList<>();
		for (final ItemStack miscItem : miscItems) {
			final DechantListCategoryItem item = new DechantListCategoryItem(this.shape.x, this.shape.y, miscItem, this.dechantPaneDetails, this.shape);
			if (this.dechantContext.selectedItem == miscItem) item.isSelected = true;
			this.miscs.add(item);
			this.childItems.add(item);
		}
	}
	
	@Override
	protected int getContentsHeight() {
		return this.contentHeight;
	}
	
	@Override
	protected void _drawPaneContents(final Graphics2D g, final int xStart, final int yStart) {
		GraphicsUtility.setRenderingTips(g);
		
		// With all five lists empty only the notice is drawn and the headers are skipped; it is
		// placed at the padding offset without the scroll start applied.
		if (this.armors.isEmpty()
				&& this.weapons.isEmpty()
				&& this.miscs.isEmpty()
				&& this.offhands.isEmpty()
				&& this.jewelry.isEmpty()
				) {
			g.setColor(Color.white);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			final int padding = DefinedUIConstants.getScaledContentAreaPadding();
			g.drawString(GameContextService.L("You have no enchanted items"), padding, padding);
			return;
		}
		
		// iterate over a copy in case the list changes while drawing
		final ArrayList<UxElement> clonedList = new ArrayList<>(this.childItems);
		
		// draw the categories and items
		for (final UxElement item : clonedList) {
			// Passes the scroll start so each element can draw at its own coordinates minus the
			// offset.
			item.overrideDraw(g, xStart, yStart);
		}
	}
	
	@Override
	protected void _scrolled(final int scrollAmount) {
		// ignore
	}
}
