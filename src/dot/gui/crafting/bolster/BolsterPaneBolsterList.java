/*
 * Builds the scrolling list of inventory items that can be bolstered, grouped under Weapons,
 * Armor, Offhand and Miscellaneous headers. refresh first rebuilds every row from the player
 * inventory in refreshItems, then stacks the headers and rows vertically in recalculateCategory
 * and records the total height for scrolling. Clicking any header runs refresh again, which
 * re-reads each header's collapsed state. Clicking a row clears the selection in this pane and
 * hands that row's ItemStack to the details pane. Each unit of a stack gets its own row, so a
 * stack of three shows three rows sharing one ItemStack.
 */
package dot.gui.crafting.bolster;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.interaction.bolster.BolsterService;
import dot.items.PlayerInventory;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class BolsterPaneBolsterList extends ScrollPane {

	private final CraftingStationType station;
	private final BolsterPaneBolsterDetails bolsterPaneBolsterDetails;
	private final GameContextService service;
	/**
	 * Replaced with new lists on every refreshItems call; _drawPaneContents calls isEmpty on all
	 * four, so the constructor's refresh must run before any draw.
	 */
	private ArrayList<ItemListCategoryItem> weapons;
	private ArrayList<ItemListCategoryItem> armors;
	private ArrayList<ItemListCategoryItem> miscs;
	private final ItemListCategory armorCategory;
	private final ItemListCategory weaponCategory;
	private final ItemListCategory miscCategory;
	private final ItemListCategory offhandCategory;

	/**
	 * Pixel height of the laid-out content, set during refresh and reported to the scroll pane by
	 * getContentsHeight.
	 */
	private int contentHeight;
	private ArrayList<ItemListCategoryItem> offhands;

	public BolsterPaneBolsterList(int x, int y, int width, int height, GameContextService service, BolsterPaneBolsterDetails bolsterPaneBolsterDetails, CraftingStationType station) {
		super(x, y, width, height, null);
		
		this.bolsterPaneBolsterDetails = bolsterPaneBolsterDetails;
		this.station = station;
		this.service = service;

		drawBorder = false;
		scrollSpeed = 2;

		// Inside the anonymous ICommand below, this would mean the command itself, so the pane is
		// captured here.
		final BolsterPaneBolsterList parent = this;

		// One command is shared by all four headers, so a click on any header rebuilds and re-lays
		// out the whole list.
		ICommand categoryClick = new ICommand() {
			private static final long serialVersionUID = 4771052526430750274L;

			@Override
			public void execute() {
				parent.refresh();
			}
		};

		// The headers start at the pane origin; recalculateCategory later sets their real y.
		weaponCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Weapons"));
		armorCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Armor"));
		offhandCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Offhand"));
		miscCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Miscellaneous"));

		childItems.add(weaponCategory);
		childItems.add(armorCategory);
		childItems.add(offhandCategory);
		childItems.add(miscCategory);

		// Fills the four row lists and sets the layout before the pane is first drawn.
		refresh();
	}

	/**
	 * Updates a category location and contents
	 */
	private int recalculateCategory(ItemListCategory category, ArrayList<ItemListCategoryItem> items, int yPosition) {
		// Don't show categories without items.
		if (items.isEmpty()) {
			category.setVisible(false);
			return yPosition;
		}

		// Headers and rows are placed one below another. For example, a collapsed category whose
		// 20px header starts at y 100 takes only the header, and 120 is returned for the next
		// category.
		category.setVisible(true);
		category.shape.y = yPosition;
		yPosition += category.shape.height;

		// Hidden rows keep their old y; only visible rows are moved.
		if (category.isCollapsed) {
			for (ItemListCategoryItem item : items) {
				item.setVisible(false);
			}
		} else {
			for (ItemListCategoryItem item : items) {
				item.setVisible(true);
				item.shape.y = yPosition;
				yPosition += item.shape.height;
			}
		}

		// This is overwritten by each non-empty category, so the last one drawn sets the scroll
		// height. With shape.y 100, a 20px header and two 30px rows, yPosition ends at 180 and
		// contentHeight is 80 plus scaled 30. If every category is empty, refresh leaves it at 0.
		contentHeight = (yPosition - shape.y) + Utils.uiScale(30);

		return yPosition;
	}

	/**
	 * Recalculates the positions of the different category elements
	 * and toggles their visibility depending on whether they are collapsed
	 * or not
	 */
	public void refresh() {
		// Rows must exist before layout, since recalculateCategory reads the lists that this call
		// replaces.
		refreshItems();

		int yPosition = shape.y;
		// Reset so that a list with every category empty reports a height of 0.
		contentHeight = 0;

		// This call order sets the on-screen order, and each category starts where the one before
		// it ended.
		yPosition = recalculateCategory(weaponCategory, weapons, yPosition);
		yPosition = recalculateCategory(armorCategory, armors, yPosition);
		yPosition = recalculateCategory(offhandCategory, offhands, yPosition);
		yPosition = recalculateCategory(miscCategory, miscs, yPosition);

		PanelBuilder.listRefreshHighlight(childItems);

		// Runs after all four categories have set contentHeight, the value that getContentsHeight
		// returns.
		recalculateScroll();
	}

	public void deselectListItems() {
		PanelBuilder.listDeselect(childItems);
	}

	/**
	 * Fetch and create the list items for all categories
	 */
	private void refreshItems() {
		PlayerInventory playerInventory = service.playerInventory;

		// Drops the previous rows from childItems before the new rows are appended below.
		PanelBuilder.removeItems(childItems);

		ArrayList<ItemStack> weaponItems;
		ArrayList<ItemStack> armorItems;
		ArrayList<ItemStack> offhandItems;
		ArrayList<ItemStack> miscItems;

		// Sorts a copy, so the inventory's own list keeps its order; each category then keeps this
		// name order.
		ArrayList<InventoryItem> items = new ArrayList<>(playerInventory.items);

		items.sort(InventoryItem.nameComparator);

		weaponItems = new ArrayList<>();
		armorItems = new ArrayList<>();
		offhandItems = new ArrayList<>();
		miscItems = new ArrayList<>();

		// Split apart
		for (InventoryItem item : items) {
			ItemData itemData = item.itemStack.itemData;

			ItemRepairInfo bolsterInfo = itemData.repairInfo;

			// A stack is skipped if it has no repair info, is already bolstered or is Broken;
			// everything else gets rows.
			if (item.itemStack.itemData.repairInfo == null) continue;
			if (item.itemStack.isBolstered()) continue;

			ItemCondition condition = item.itemStack.getItemCondition();

			if (condition == ItemCondition.Broken) continue;
			
			ItemType itemType = itemData.itemType;

			// The first match wins: a type that counts as both weapon and armor lands in Weapons.
			// Any type that is not weapon, armor or OffHand falls into Miscellaneous.
			if (itemType.isWeapon()) {
				// One entry per unit: a stack with amount 3 adds three entries, and amount 0 adds
				// none.
				for (int z = 0; z < item.itemStack.amount; z++) {
					weaponItems.add(item.itemStack);
				}
			} else if (itemType.isArmor()) {
				for (int z = 0; z < item.itemStack.amount; z++) {
					armorItems.add(item.itemStack);
				}
			} else if (itemType.equipType == EquipType.OffHand) {
				for (int z = 0; z < item.itemStack.amount; z++) {
					offhandItems.add(item.itemStack);
				}
			} else {
				for (int z = 0; z < item.itemStack.amount; z++) {
					miscItems.add(item.itemStack);
				}
			}
		}

		// Each row goes into its category list, which is used for layout, and into childItems,
		// which is used for drawing and input.
		weapons = new ArrayList<>();

		for (ItemStack weaponItem : weaponItems) {
			ItemListCategoryItem item = createListItem(weaponItem);

			weapons.add(item);
			childItems.add(item);
		}

		armors = new ArrayList<>();

		for (ItemStack armorItem : armorItems) {
			ItemListCategoryItem item = createListItem(armorItem);

			armors.add(item);
			childItems.add(item);
		}

		offhands = new ArrayList<>();

		for (ItemStack offhandItem : offhandItems) {
			ItemListCategoryItem item = createListItem(offhandItem);

			offhands.add(item);
			childItems.add(item);
		}

		miscs = new ArrayList<>();

		for (ItemStack miscItem : miscItems) {
			ItemListCategoryItem item = createListItem(miscItem);

			miscs.add(item);
			childItems.add(item);
		}
	}

	/**
	 * Creates a list item for the provided item stack
	 */
	private ItemListCategoryItem createListItem(final ItemStack selectedItem) {
		LocalizableText title = selectedItem.itemData.nameText;

		// The lambda's parameter shadows the service field. The condition re-checks whether this
		// stack can be bolstered at this pane's station.
		ICondition condition = (service) -> {
			BolsterService bolsterService = service.bolsterService;

			return bolsterService.canBolster(selectedItem, station);
		};

		// When the item is clicked.
		ICommand onClick = () -> {
			// Deselect everything else.
			deselectListItems();

			bolsterPaneBolsterDetails.selectBolster(selectedItem);
		};

		ItemListCategoryItem item = new ItemListCategoryItem(shape.x, shape.y, service, title, condition, onClick, shape);

		return item;
	}

	/**
	 * Calculates the content height for the scroll field
	 */
	@Override
	protected int getContentsHeight() {
		// Cached value from the last refresh, not recomputed here.
		return contentHeight;
	}

	@Override
	protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
		GraphicsUtility.setRenderingTips(g);

		// If there are not items to display, show a message
		if (armors.isEmpty() && weapons.isEmpty() && miscs.isEmpty() && offhands.isEmpty()) {
			g.setColor(Color.white);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			int padding = DefinedUIConstants.getScaledContentAreaPadding();

			g.drawString(GameContextService.L("No items capable of bolstering"), padding, padding);
			return;
		}

		// Loops over a copy, so a change to childItems during drawing can't throw
		// ConcurrentModificationException in this loop.
		ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
		
		for (UxElement item : clonedList) {
			item.overrideDraw(g, xStart, yStart);
		}
	}

	@Override
	protected void _scrolled(int scrollAmount) {

	}

}
