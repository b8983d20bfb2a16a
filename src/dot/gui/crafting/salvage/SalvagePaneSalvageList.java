/*
 * Lists the inventory items that can be salvaged, grouped under five headings inside a scroll
 * pane, in the fixed order weapons, armor, jewelry, offhand and miscellaneous. refresh rebuilds
 * everything. refreshItems filters and sorts the inventory, places each item in one group and
 * creates a clickable entry per unit. recalculateCategory then lays out headings and entries from
 * top to bottom and records the content height used for scrolling. Clicking a heading calls
 * refresh; clicking an entry clears the highlights and passes the item to the details panel.
 * Drawing paints each child at the scroll offset, or shows a notice when every group is empty.
 */
package dot.gui.crafting.salvage;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemData;
import dot.data.items.ItemSalvageInfo;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.itemlist.ItemListCategory;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.interaction.salvage.SalvageService;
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

public class SalvagePaneSalvageList extends ScrollPane {

    private final CraftingStationType station;
    private final PlayerInventory playerInventory;
    private final SalvagePaneSalvageDetails salvagePaneSalvageDetails;
    private final GameContextService service;
    /**
     * Entries for each group, rebuilt by every refresh; the five headings below are created once
     * and stay in childItems.
     */
    private ArrayList<ItemListCategoryItem> weapons;
    private ArrayList<ItemListCategoryItem> armors;
    private ArrayList<ItemListCategoryItem> jewelry;
    private ArrayList<ItemListCategoryItem> miscs;
    private ArrayList<ItemListCategoryItem> offhands;
    private final ItemListCategory armorCategory;
    private final ItemListCategory jewelryCategory;
    private final ItemListCategory weaponCategory;
    private final ItemListCategory miscCategory;
    private final ItemListCategory offhandCategory;
    /**
     * Height of the laid-out content plus a scaled 30-pixel margin, reported through
     * getContentsHeight.
     */
    private int contentHeight;

    public SalvagePaneSalvageList(int x, int y, int width, int height, GameContextService service, SalvagePaneSalvageDetails salvagePaneSalvageDetails, PlayerInventory playerInventory,
            CraftingStationType station) {
        super(x, y, width, height, null);
        this.salvagePaneSalvageDetails = salvagePaneSalvageDetails;
        this.playerInventory = playerInventory;
        this.station = station;
        this.drawBorder = false;
        this.service = service;
        scrollSpeed = 2;

        SalvagePaneSalvageList parent = this;
        
        // Every heading click rebuilds and re-lays the whole list, and the layout reads each
        // heading's isCollapsed flag.
        ICommand categoryClick = () -> {
            parent.refresh();
        };

        // All headings start at the pane's top-left; recalculateCategory sets their real y.
        weaponCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Weapons"));
        armorCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Armor"));
        jewelryCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Jewelry"));
        offhandCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Offhand"));
        miscCategory = new ItemListCategory(shape.x, shape.y, categoryClick, shape, LocalizableText.T("Miscellaneous"));

        childItems.add(weaponCategory);
        childItems.add(armorCategory);
        childItems.add(jewelryCategory);
        childItems.add(offhandCategory);
        childItems.add(miscCategory);

        refresh();
    }

    /**
     * Places one heading and its entries from yPosition downward and returns the y just below
     * them. An empty group hides its heading and takes no space. A collapsed heading keeps its own
     * height but hides its entries. For example, with heading height 30, entry height 24, two
     * entries and a start at 100, the heading goes at 100, the entries at 130 and 154, and 178 is
     * returned.
     */
    private int recalculateCategory(ItemListCategory category, ArrayList<ItemListCategoryItem> items, int yPosition) {
        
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
        
        // Overwritten by each visible group, so the last non-empty group sets the final value.
        // Continuing the example with shape.y 100 at unit scale, it is 178 - 100 + 30 = 108.
        this.contentHeight = yPosition - shape.y + Utils.uiScale(30);
        
        return yPosition;
    }

    /**
     * The order of the five calls below is the on-screen order of the groups.
     */
    public void refresh() {
        refreshItems();

        int yPosition = shape.y;
        // Reset so that, if every group is empty, the content height is 0 rather than a value left
        // over from the last refresh.
        this.contentHeight = 0;

        yPosition = recalculateCategory(weaponCategory, weapons, yPosition);
        yPosition = recalculateCategory(armorCategory, armors, yPosition);
        yPosition = recalculateCategory(jewelryCategory, jewelry, yPosition);
        yPosition = recalculateCategory(offhandCategory, offhands, yPosition);
        yPosition = recalculateCategory(miscCategory, miscs, yPosition);

        PanelBuilder.listRefreshHighlight(childItems);
        recalculateScroll();
        
    }

    private void refreshItems() {
        PanelBuilder.removeItems(childItems);

        // Leaves out equipped, alternate, favorite, salvage-prevented and quest items. Sorting
        // here with nameComparator gives every group the same name order.
        ArrayList<InventoryItem> items = playerInventory.items.stream()
                .filter(x -> !x.isEquipped)
                .filter(x -> !x.isAlternate)
                .filter(x -> !x.isFavorite)
                .filter(x -> !x.itemStack.isSalvagePrevented)
                .filter(x -> !x.itemStack.isQuestItem)
                .sorted(InventoryItem.nameComparator)
                .collect(Utils.toArrayList());
        
        ArrayList<InventoryItem> weaponItems = new ArrayList<>();
        ArrayList<InventoryItem> armorItems = new ArrayList<>();
        ArrayList<InventoryItem> jewelryItems = new ArrayList<>();
        ArrayList<InventoryItem> offhandItems = new ArrayList<>();
        ArrayList<InventoryItem> miscItems = new ArrayList<>();
        
        for (InventoryItem item : items) {
            
            if (item.isEquipped)
                continue;

            ItemData itemData = item.itemStack.itemData;
            ItemSalvageInfo salvageInfo = itemData.salvageInfo;
            // Items without salvage info are left out of every group.
            if (item.itemStack.itemData.salvageInfo == null)
                continue;

            ItemType itemType = itemData.itemType;

            // The checks run in order and the first match wins. Anything that is not a weapon,
            // armor, necklace, ring or off-hand falls through to miscellaneous.
            if (itemType.isWeapon()) {
                // One entry per unit in the stack. A stack of 3 yields three entries that all
                // refer to the same InventoryItem, so clicking any of them selects that item.
                for (int z=0; z<item.itemStack.amount; z++) {
                    weaponItems.add(item);
                }
                continue;
            }

            if (itemType.isArmor()) {
                for (int z=0; z<item.itemStack.amount; z++) {
                    armorItems.add(item);
                }
                continue;
            }

            if (itemType.equipType == EquipType.Necklace || itemType.equipType == EquipType.Ring) {
                for (int z=0; z<item.itemStack.amount; z++) {
                    jewelryItems.add(item);
                }
                continue;
            }

            if (itemType.equipType == EquipType.OffHand) {
                for (int z=0; z<item.itemStack.amount; z++) {
                    offhandItems.add(item);
                }
                continue;
            }

            for (int z=0; z<item.itemStack.amount; z++) {
                miscItems.add(item);
            }
        }

        // Each new entry goes into its group list for layout and into childItems for drawing.
        weapons = new ArrayList<ItemListCategoryItem>();
        for (InventoryItem weaponItem : weaponItems) {
            ItemListCategoryItem item = createListItem(weaponItem);
            weapons.add(item);
            childItems.add(item);
        }
        
        armors = new ArrayList<ItemListCategoryItem>();
        for (InventoryItem armorItem : armorItems) {
            ItemListCategoryItem item = createListItem(armorItem);
            armors.add(item);
            childItems.add(item);
        }

        jewelry = new ArrayList<ItemListCategoryItem>();
        for (InventoryItem jewelryItem : jewelryItems) {
            ItemListCategoryItem item = createListItem(jewelryItem);
            jewelry.add(item);
            childItems.add(item);
        }

        offhands = new ArrayList<ItemListCategoryItem>();
        for (InventoryItem offhandItem : offhandItems) {
            ItemListCategoryItem item = createListItem(offhandItem);
            offhands.add(item);
            childItems.add(item);
        }

        miscs = new ArrayList<ItemListCategoryItem>();
        for (InventoryItem miscItem : miscItems) {
            ItemListCategoryItem item = createListItem(miscItem);
            miscs.add(item);
            childItems.add(item);
        }
    }

    public void deselectListItems() {
        PanelBuilder.listDeselect(childItems);
    }

    /**
     * The entry title shows the condition only when it is not Good. The condition lambda asks the
     * salvage service whether this item can be salvaged at this station.
     */
    private ItemListCategoryItem createListItem(InventoryItem selectedItem) {
        ItemStack itemStack = selectedItem.itemStack;

        ItemCondition itemCondition = itemStack.getItemCondition();
        LocalizableText title;
        if (itemCondition == ItemCondition.Good) {
            title = itemStack.getTitleText();
        }
        else {
            title = itemStack.getTitleWithConditionText();
        }
        
        ICondition condition = service -> {
            SalvageService salvageService = service.salvageService;
            return salvageService.canSalvage(selectedItem, station);
        }; 
        
        ICommand onClick = () -> {
            // Clears every entry's highlight through PanelBuilder.listDeselect before the details
            // panel shows the new item.
            deselectListItems();
            salvagePaneSalvageDetails.selectSalvage(selectedItem);
        };

        return new ItemListCategoryItem(shape.x, shape.y, service, title, condition, onClick, shape);
    }

    @Override
    protected int getContentsHeight() {
        return contentHeight;
    }

    /**
     * Nothing extra happens on scroll; the offset is applied when the contents are drawn.
     */
    @Override
    protected void _scrolled(int scrollAmount) { }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        GraphicsUtility.setRenderingTips(g);

        // When all five groups are empty, only the notice is drawn at the content padding and no
        // children are painted.
        if (armors.isEmpty() && weapons.isEmpty() && miscs.isEmpty() && offhands.isEmpty() && jewelry.isEmpty()) {
            
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            int padding = DefinedUIConstants.getScaledContentAreaPadding();
            g.drawString(L("No salvage items"), padding, padding);
            return;
        }
        
        // Draws from a copy of childItems, so changes to the list during the loop do not disturb
        // the iteration.
        ArrayList<UxElement> clonedList = new ArrayList<UxElement>(childItems);
        for (UxElement item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }

}
