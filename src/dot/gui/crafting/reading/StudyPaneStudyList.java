/*
 * Lists the player's unequipped, non-alternate lore books and skill books in a scrolling pane,
 * grouped under two category headers with one entry per distinct book key. refresh drives
 * everything: refreshItems rebuilds the entries from the inventory and keeps the previous
 * selection, recalculateCategory stacks headers and entries from top to bottom and records the
 * scroll height, and studied books are faded. Clicking an entry passes the book to the shared
 * StudyPaneStudyDetails, and clicking a header reruns refresh so that its entries are laid out or
 * hidden.
 */
package dot.gui.crafting.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.interaction.enchantments.EnchantingService;
import dot.services.study.StudyService;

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

public class StudyPaneStudyList extends ScrollPane {
	private final CraftingStationType station;
	private final StudyPaneStudyDetails studyPaneStudyDetails;
	private final GameContextService service;
	private final ItemListCategory skillBookCategory;
	/**
	 * Null until the first refreshItems call, which replaces it with a new list each time;
	 * skillsBooks follows the same rule.
	 */
	private ArrayList<ItemListCategoryItem> loreBooks;
	private final ItemListCategory loreBookCategory;
	private int contentHeight;
	private ArrayList<ItemListCategoryItem> skillsBooks;

	public StudyPaneStudyList(
			int x,
			int y,
			int width,
			int height,
			GameContextService service,
			StudyPaneStudyDetails studyPaneStudyDetails,
			CraftingStationType station) {
		super(x, y, width, height, null);
		this.studyPaneStudyDetails = studyPaneStudyDetails;
		this.station = station;

		this.drawBorder = false;
		this.service = service;
		this.scrollSpeed = 2;

		var parent = this;
		// Both headers share this command, so a click on either one rebuilds and lays out the
		// whole pane, not only its own section.
		ICommand categoryClick = parent::refresh;

		this.loreBookCategory = new ItemListCategory(
				this.shape.x,
				this.shape.y,
				categoryClick,
				this.shape,
				LocalizableText.T("Lore Books"));

		this.loreBookCategory.shape.width = this.shape.width - 10;

		this.skillBookCategory = new ItemListCategory(
				this.shape.x,
				this.shape.y,
				categoryClick,
				this.shape,
				LocalizableText.T("Skill Books"));

		this.skillBookCategory.shape.width = this.shape.width - 10;

		this.childItems.add(this.loreBookCategory);
		this.childItems.add(this.skillBookCategory);

		// Runs only after both headers are in childItems, because refresh positions them and hides
		// a header whose list is empty.
		this.refresh();
	}

	/**
	 * Places the header at yPosition and, unless the category is collapsed, each entry directly
	 * below it, then returns the y just past the last placed element. For example, with the pane
	 * at y 100, a header 30 high and two entries 25 high, the header goes to 100 and the entries
	 * to 130 and 155, and 180 is returned; if the category is collapsed, 130 is returned.
	 */
	private int recalculateCategory(
			ItemListCategory category,
			ArrayList<ItemListCategoryItem> items,
			int yPosition) {
		// An empty category hides its header and takes no space, so the next category moves up
		// into its place.
		if (items.isEmpty()) {
			category.setVisible(false);
			return yPosition;
		}

		category.setVisible(true);
		category.shape.y = yPosition;
		yPosition += category.shape.height;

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
		// Each non-empty category overwrites this, so the last visible one (the lowest) sets the
		// scroll height, plus a scaled 30 bottom margin. When both lists are empty refresh leaves
		// it at 0.
		contentHeight = yPosition - this.shape.y + Utils.uiScale(30);
		return yPosition;
	}

	public void refresh() {
		this.refreshItems();
		int yPosition = this.shape.y;
		this.contentHeight = 0;
		yPosition = recalculateCategory(this.loreBookCategory, this.loreBooks, yPosition);
		yPosition = recalculateCategory(this.skillBookCategory, this.skillsBooks, yPosition);

		PanelBuilder.listRefreshHighlight(this.childItems);
		InventoryItem selectedItem = this.studyPaneStudyDetails.selectedItem();

		this.fadeInvalidItems(selectedItem);

		this.recalculateScroll();
	}

	/**
	 * The selected entry is captured before the old entries are removed, and it is applied again
	 * to the new entries by matching titles, because every refresh creates new entry objects.
	 */
	private void refreshItems() {
		var allList = new ArrayList<ItemListCategoryItem>();

		// On the first call, which comes from the constructor, both lists are still null.
		if (this.loreBooks != null) {
			allList.addAll(this.loreBooks);
		}
		if (this.skillsBooks != null) {
			allList.addAll(this.skillsBooks);
		}

		ItemListCategoryItem selectedBook = allList.stream()
				.filter(x -> x.isSelected)
				.findFirst()
				.orElse(null);
		PanelBuilder.removeItems(this.childItems);

		ArrayList<InventoryItem> items;
		items = this.service.playerInventory.items.stream()
				.filter(x -> !x.isEquipped)
				.filter(x -> !x.isAlternate)
				.filter(x -> x.isType("lorebook") || x.isType("skillbook"))
				.collect(Utils.toArrayList());

		ArrayList<InventoryItem> loreBookItems = new ArrayList<>();
		ArrayList<InventoryItem> skillBookItems = new ArrayList<>();
		ArrayList<String> handled = new ArrayList<>();
		for (InventoryItem item : items) {

			// First pass only takes stacks that already have some study progress
			if (item.itemStack.studyAmount == 0) {
				continue;
			}

			var itemData = item.itemStack.itemData;
			if (handled.contains(itemData.key)) {
				continue;
			}
			handled.add(itemData.key);
			var itemType = itemData.itemType;
			if (itemType.key.equals("lorebook")) {
				loreBookItems.add(item);
			} else if (itemType.key.equals("skillbook")) {
				skillBookItems.add(item);
			}
		}

		// The second pass adds every key not yet handled. A key that has a stack with study
		// progress is therefore represented by that stack; otherwise it is represented by its
		// first stack in inventory order.
		for (InventoryItem item : items) {
			var itemData = item.itemStack.itemData;
			if (handled.contains(itemData.key)) {
				continue;
			}
			handled.add(itemData.key);
			var itemType = itemData.itemType;
			if (itemType.key.equals("lorebook")) {
				loreBookItems.add(item);
			} else if (itemType.key.equals("skillbook")) {
				skillBookItems.add(item);
			}
		}

		// Because sorting happens afterwards, the two passes decide only which stack stands for
		// each key, not where that key appears in the list.
		loreBookItems.sort(InventoryItem.nameComparator);
		skillBookItems.sort(InventoryItem.nameComparator);

		this.loreBooks = new ArrayList<>();
		for (InventoryItem loreBookItem : loreBookItems) {
			var item = createListItem(loreBookItem);
			if (selectedBook != null && item.title.equals(selectedBook.title)) {
				item.isSelected = true;
			}
			this.loreBooks.add(item);
			this.childItems.add(item);
		}
		this.skillsBooks = new ArrayList<>();
		for (InventoryItem skillBookItem : skillBookItems) {
			var item = createListItem(skillBookItem);
			if (selectedBook != null && item.title.equals(selectedBook.title)) {
				item.isSelected = true;
			}
			this.skillsBooks.add(item);
			this.childItems.add(item);
		}
		InventoryItem selectedItem = this.studyPaneStudyDetails.selectedItem();
		this.fadeInvalidItems(selectedItem);
	}

	public void deselectListItems() {
		PanelBuilder.listDeselect(this.childItems);
	}

	/**
	 * The entry title includes the condition text unless the condition is Good. The entry key is
	 * the book's item data key, which fadeInvalidItems uses to look up whether the book has been
	 * studied.
	 */
	private ItemListCategoryItem createListItem(
			InventoryItem selectedItem) {
		ItemStack itemStack = selectedItem.itemStack;
		ItemCondition itemCondition = itemStack.getItemCondition();
		LocalizableText title = itemCondition == ItemCondition.Good
				? itemStack.getTitleText()
				: itemStack.getTitleWithConditionText();

		ICondition condition = service -> {
			StudyService studyService = service.studyService;
			return studyService.canStudy(selectedItem, false);
		};
		// Clears the selection of every entry before the details pane takes this book.
		ICommand onClick = () -> {
			this.deselectListItems();
			this.studyPaneStudyDetails.selectStudy(selectedItem);
		};
		var item = new ItemListCategoryItem(
				this.shape.x,
				this.shape.y,
				this.service,
				title,
				condition,
				onClick,
				this.shape);

		// Books with study progress get the special highlight; these are the same stacks the first
		// pass in refreshItems prefers.
		if (selectedItem.itemStack.studyAmount > 0) {
			item.shouldHighlightSpecial = true;
		}
		item.key = selectedItem.itemStack.itemData.key;
		item.shape.width = this.shape.width - 10;
		return item;
	}

	@Override
	protected int getContentsHeight() {
		return this.contentHeight;
	}

	@Override
	protected void _drawPaneContents(
			Graphics2D g,
			int xStart,
			int yStart) {
		GraphicsUtility.setRenderingTips(g);

		// When both lists are empty, a message is drawn at the content padding offset;
		// recalculateCategory has already hidden both headers in that case.
		if (this.loreBooks.isEmpty() && this.skillsBooks.isEmpty()) {
			g.setColor(Color.white);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));

			int padding = DefinedUIConstants.getScaledContentAreaPadding();
			g.drawString(GameContextService.L("No books in inventory"), padding, padding);
		}

		// Iterates over a copy so that changes to childItems made during drawing cannot disturb
		// the loop.
		var clonedList = new ArrayList<>(this.childItems);
		for (UxElement item : clonedList) {
			item.overrideDraw(g, xStart, yStart);
		}
	}

	@Override
	protected void _scrolled(int scrollAmount) {
	}

	public void fadeInvalidItems(InventoryItem item) {

		EnchantingService enchantmentService = this.service.enchantingService;

		ArrayList<ItemListCategoryItem> bigList = new ArrayList<>();
		bigList.addAll(this.skillsBooks);
		bigList.addAll(this.loreBooks);
		for (var itemLink : bigList) {

			// An entry fades when the player's books mark its key as studied.
			itemLink.shouldFade =
					this.service.playerBooks.isStudied(itemLink.key);
		}
	}

}
