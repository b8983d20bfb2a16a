/*
 * Builds the scrollable list of the player's repairable items, grouped under four collapsible
 * headers for weapons, armor, offhand and miscellaneous. refresh rescans the inventory and
 * rebuilds one row per item unit. It then lays the visible headers and rows out top to bottom and
 * stores the total height that the scroll pane reads. Clicking a header reruns refresh so that
 * collapsing changes the layout. Clicking a row clears the other selections and shows that stack
 * in the details panel.
 */
package dot.gui.crafting.repair;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.debug.GameSettings;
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
import dot.interaction.repair.RepairService;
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

public class RepairPaneRepairList extends ScrollPane {

  private final CraftingStationType station;
  private final RepairPaneRepairDetails repairPaneRepairDetails;
  private final GameContextService service;

  /**
   * Rows for each category, rebuilt on every refresh. The same row objects also sit in childItems
   * alongside the four headers.
   */
  private ArrayList<ItemListCategoryItem> weapons;
  private ArrayList<ItemListCategoryItem> armors;
  private ArrayList<ItemListCategoryItem> miscs;
  private ArrayList<ItemListCategoryItem> offhands;

  private final ItemListCategory armorCategory;
  private final ItemListCategory weaponCategory;
  private final ItemListCategory miscCategory;
  private final ItemListCategory offhandCategory;
  /**
   * Height of the laid-out content plus a bottom margin, returned by getContentsHeight.
   */
  private int contentHeight;
  
  public RepairPaneRepairList(int x, int y, int width, int height, GameContextService service, RepairPaneRepairDetails repairPaneRepairDetails, CraftingStationType station) {
    super(x, y, width, height, null);
    this.repairPaneRepairDetails = repairPaneRepairDetails;

    this.station = station;
    this.service = service;
    this.drawBorder = false;

    RepairPaneRepairList parent = this;
    // A header click only triggers a full refresh; the header's own collapsed state is read back
    // in recalculateCategory.
    ICommand categoryClick = () -> {
      parent.refresh();
    };

    // Headers start at the pane origin; their real y is assigned in each layout pass.
    weaponCategory = new ItemListCategory(
            this.shape.x,
            this.shape.y,
            categoryClick,
            this.shape,
            LocalizableText.T("Weapons"));
    armorCategory = new ItemListCategory(
            this.shape.x,
            this.shape.y,
            categoryClick,
            this.shape,
            LocalizableText.T("Armor"));
    offhandCategory = new ItemListCategory(
            this.shape.x,
            this.shape.y,
            categoryClick,
            this.shape,
            LocalizableText.T("Offhand"));
    miscCategory = new ItemListCategory(
            this.shape.x,
            this.shape.y,
            categoryClick,
            this.shape,
            LocalizableText.T("Miscellaneous"));

    childItems.add(weaponCategory);
    childItems.add(armorCategory);
    childItems.add(offhandCategory);
    childItems.add(miscCategory);

    refresh();
  }

  private int recalculateCategory(ItemListCategory category, ArrayList<ItemListCategoryItem> items, int yPosition) {
    // An empty category is hidden and takes no space, so the next category starts at the same y.
    if (items.isEmpty()) {
      category.setVisible(false);
      return yPosition;
    }

    category.setVisible(true);
    category.shape.y = yPosition;
    yPosition += category.shape.height;

    // Rows of a collapsed category are hidden and keep their old positions; only the header height
    // is added.
    if (category.isCollapsed) {
      for (ItemListCategoryItem item : items) {
        item.setVisible(false);
      }
    }
    else {
      for (ItemListCategoryItem item : items) {
        item.setVisible(true);
        item.shape.y = yPosition;
        yPosition += item.shape.height;
        item.refresh();
      }
    }

    // Overwritten by each non-empty category, so the last non-empty one laid out sets the final
    // value. For example, a 30-high header and two 40-high rows starting at shape.y end at shape.y
    // plus 110, giving 110 plus 30 scaled.
    this.contentHeight = yPosition - this.shape.y + Utils.uiScale(30);
    return yPosition;
  }

  public void refresh() {
    refreshItems();

    int yPosition = this.shape.y;
    // Reset so that an inventory with nothing to list gives a content height of zero.
    this.contentHeight = 0;
    yPosition = recalculateCategory(weaponCategory, weapons, yPosition);
    yPosition = recalculateCategory(armorCategory, armors, yPosition);
    yPosition = recalculateCategory(offhandCategory, offhands, yPosition);
    yPosition = recalculateCategory(miscCategory, miscs, yPosition);

    PanelBuilder.listRefreshHighlight(childItems);

    recalculateScroll();
  }

  public void deselectListItems() {
    PanelBuilder.listDeselect(childItems);
  }

  private void refreshItems() {
    PlayerInventory playerInventory = service.playerInventory;
    // Runs before new rows are appended to childItems, which also holds the category headers that
    // persist across refreshes.
    PanelBuilder.removeItems(childItems);

    // Sorting happens on a copy, so the inventory's own order is left unchanged.
    ArrayList<InventoryItem> items =  new ArrayList<>(playerInventory.items);

    // let the sorting begin!
    items.sort(InventoryItem.nameComparator);

    ArrayList<ItemStack> weaponItems = new ArrayList<>();
    ArrayList<ItemStack> armorItems = new ArrayList<>();
    ArrayList<ItemStack> offhandItems = new ArrayList<>();
    ArrayList<ItemStack> miscItems = new ArrayList<>();

    boolean showExactDurability = GameSettings.showDurability || service.player.statsComponent.getTotal("ShowExactDurability") > 0;

    for (InventoryItem item : items) {
      ItemData itemData = item.itemStack.itemData;
      ItemRepairInfo repairInfo = itemData.repairInfo;
      // Items with no repair info are never listed.
      if (item.itemStack.itemData.repairInfo == null) {
        continue;
      }
      
      // Items in good condition are listed only when exact durability is visible. This is the same
      // test the details panel uses to show the condition percentage.
      if (!showExactDurability && item.itemStack.isGoodCondition()) {
        continue;
      }

      ItemType itemType = itemData.itemType;
      // Categories are checked in priority order, so a weapon that also equips in the off hand
      // goes under weapons, and anything unmatched falls to miscellaneous.
      if (itemType.isWeapon()) {
        // One entry is added per unit: a stack with amount 3 gives three rows, all of which
        // reference and select the same ItemStack object.
        for (int z = 0; z < item.itemStack.amount; z++) {
          weaponItems.add(item.itemStack);
        }
      }
      else if (itemType.isArmor()) {
        for (int z = 0; z < item.itemStack.amount; z++) {
          armorItems.add(item.itemStack);
        }
      }
      else if (itemType.equipType == EquipType.OffHand) {
        for (int z = 0; z < item.itemStack.amount; z++) {
          offhandItems.add(item.itemStack);
        }
      }
      else {
        for (int z = 0; z < item.itemStack.amount; z++) {
          miscItems.add(item.itemStack);
        }
      }
    }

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

  private ItemListCategoryItem createListItem(ItemStack weaponItem) {
    ItemCondition itemCondition = weaponItem.getItemCondition();
    LocalizableText title;
    
    // Only items in Good condition use the plain title; any other condition adds the condition to
    // the title.
    if (itemCondition == ItemCondition.Good) {
      title = weaponItem.getTitleText();
    }
    else {
      title = weaponItem.getTitleWithConditionText();
    }
        
    // Checks canRepair for this stack at this pane's station, using the service passed in to the
    // condition.
    ICondition condition = (service) -> {
      RepairService recipeService = service.repairService;
      return recipeService.canRepair(weaponItem, station);
    };
    // Other rows are deselected first, then the details panel is rebuilt for this stack.
    ICommand onClick = () -> {
      deselectListItems();
      repairPaneRepairDetails.selectRepair(weaponItem);
    };
    ItemListCategoryItem item = new ItemListCategoryItem(
            this.shape.x,
            this.shape.y,
            service,
            title,
            condition,
            onClick,
            this.shape);
    return item;
  }

  @Override
  protected int getContentsHeight() {
    return this.contentHeight;
  }

  @Override
  protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
    GraphicsUtility.setRenderingTips(g);
    
    // When every category is empty, only a message is drawn at the content padding, and no headers
    // or rows are painted.
    if (armors.isEmpty() && weapons.isEmpty() && miscs.isEmpty() && offhands.isEmpty()) {
      g.setColor(Color.white);
      g.setFont(Utils.uiScale(DefinedFonts.Text16));
      int padding = DefinedUIConstants.getScaledContentAreaPadding();
      g.drawString(GameContextService.L("No damaged items"), padding, padding);
      return;
    }
    
    // The loop iterates a copy, so changes to childItems during drawing do not disturb it.
    ArrayList<UxElement> clonedList = new ArrayList<>(this.childItems);
    for (UxElement item : clonedList) {
      item.overrideDraw(g, xStart, yStart);
    }
  }

  @Override
  protected void _scrolled(int scrollAmount) { }
}
