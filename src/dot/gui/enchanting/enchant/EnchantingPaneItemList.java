/*
 * Lists unenchanted, unbroken weapons and armor from the player's inventory in a scrolling pane,
 * grouped under Weapons, Armor, Jewelry, Offhand and Miscellaneous headers, with one row for each
 * unit in a stack. refresh rebuilds the rows through refreshItems, then stacks the groups with
 * recalculateCategory, which threads a running y position and sets contentHeight for scrolling.
 * Every header's command calls refresh, so collapsing a group re-runs the rebuild and layout.
 * fadeInvalidItems checks every row's stack against one enchantment through
 * service.enchantingService and sets the row's supported and craftable flags.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.enchantments.Enchantment;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.itemlist.ItemListCategory;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class EnchantingPaneItemList extends ScrollPane {

    private final CraftingStationType station;
    private final EnchantingPaneDetails enchantingPaneDetails;
    private final EnchantingContext enchantingContext;
    private final GameContextService service;

    /**
     * Pixel height of the laid-out groups plus a scaled bottom margin, returned by
     * getContentsHeight; reset to 0 and rebuilt on every refresh.
     */
    private int contentHeight;

    private final ItemListCategory armorCategory;
    private final ItemListCategory jewelryCategory;
    private final ItemListCategory weaponCategory;
    private final ItemListCategory miscCategory;
    private final ItemListCategory offhandCategory;

    /**
     * Row lists for each group, replaced on every refresh; the constructor's refresh call makes
     * them non-null before drawing or fading iterates them.
     */
    private java.util.ArrayList<EnchantListCategoryItem> weapons;
    private java.util.ArrayList<EnchantListCategoryItem> armors;
    private java.util.ArrayList<EnchantListCategoryItem> jewelry;
    private java.util.ArrayList<EnchantListCategoryItem> miscs;
    private java.util.ArrayList<EnchantListCategoryItem> offhands;

    public EnchantingPaneItemList(int x, int y, int width, int height, GameContextService service,
                                  EnchantingContext enchantingContext, EnchantingPaneDetails enchantingPaneDetails,
                                  CraftingStationType station) {
        super(x, y, width, height, null);
        this.service = service;
        this.enchantingPaneDetails = enchantingPaneDetails;
        this.station = station;

        this.drawBorder = false;

        this.enchantingContext = enchantingContext;

        var parent = this;
        // One shared command for all five headers; refresh reads each header's isCollapsed state,
        // so a toggle only takes effect once this runs.
        ICommand categoryClick = () -> parent.refresh();
        weaponCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Weapons"));
        armorCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Armor"));
        jewelryCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Jewelry"));
        offhandCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Offhand"));
        miscCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Miscellaneous"));

        this.childItems.add(weaponCategory);
        this.childItems.add(armorCategory);
        this.childItems.add(jewelryCategory);
        this.childItems.add(offhandCategory);
        this.childItems.add(miscCategory);
        refresh();
    }

    /**
     * Places one group starting at yPosition and returns the y just below it; an empty group hides
     * its header and returns yPosition unchanged. Example: header height 30 and three rows of
     * height 40 starting at 0 put rows at 30, 70 and 110 and return 150.
     */
    private int recalculateCategory(ItemListCategory category, java.util.ArrayList<EnchantListCategoryItem> items,
                                    int yPosition) {
        if (items.isEmpty()) {
            category.setVisible(false);
            return yPosition;
        }
        category.setVisible(true);
        category.shape.y = yPosition;
        yPosition += category.shape.height;

        // Collapsed groups show only their header and add no row height.
        if (category.isCollapsed) {
            for (var item : items) {
                item.setVisible(false);
            }
        } else {
            for (var item : items) {
                item.setVisible(true);
                item.shape.y = yPosition;
                yPosition += item.shape.height;
            }
        }

        // Each non-empty group overwrites this, so the last non-empty one decides; all empty
        // leaves the 0 set in refresh.
        contentHeight = yPosition - this.shape.y + Utils.uiScale(30);
        return yPosition;
    }

    public void refresh() {
        refreshItems();

        int yPosition = this.shape.y;
        contentHeight = 0;
        // The call order here sets the vertical order of the groups on screen.
        yPosition = recalculateCategory(weaponCategory, weapons, yPosition);
        yPosition = recalculateCategory(armorCategory, armors, yPosition);
        yPosition = recalculateCategory(jewelryCategory, jewelry, yPosition);
        yPosition = recalculateCategory(offhandCategory, offhands, yPosition);
        yPosition = recalculateCategory(miscCategory, miscs, yPosition);
        recalculateScroll();
        // New rows start with default flags, so the check against the selected enchantment is
        // repeated; with none selected they keep those defaults.
        if (enchantingContext.selectedEnchantment != null) {
            this.fadeInvalidItems(enchantingContext.selectedEnchantment);
        }
    }

    private void refreshItems() {
        var playerInventory = service.playerInventory;

        var toRemove = new ArrayList<UxElement>();
        // Rows are gathered first and removed after the loop, since removing during iteration
        // would throw ConcurrentModificationException; headers stay.
        for (UxElement item : this.childItems) {
            if (item instanceof EnchantListCategoryItem) {
                item.setVisible(false);
                toRemove.add(item);
            }
        }

        this.childItems.removeAll(toRemove);

        ArrayList<InventoryItem> items = playerInventory.getWeaponsAndArmor();
        // Sorted by name before splitting, so every group keeps that order.
        items.sort(InventoryItem.nameComparator);

        java.util.ArrayList<InventoryItem> weaponItems = new java.util.ArrayList<>();
        java.util.ArrayList<InventoryItem> armorItems = new java.util.ArrayList<>();
        java.util.ArrayList<InventoryItem> jewelryItems = new java.util.ArrayList<>();
        java.util.ArrayList<InventoryItem> offhandItems = new java.util.ArrayList<>();
        java.util.ArrayList<InventoryItem> miscItems = new java.util.ArrayList<>();

        for (InventoryItem item : items) {
            var itemStack = item.itemStack;

            // Stacks that already carry an enchantment are left out of every group.
            if (itemStack.enchantment != null) {
                continue;
            }

            var itemData = itemStack.itemData;
            var condition = itemStack.getItemCondition();
            if (condition == ItemCondition.Broken) {
                continue;
            }

            var itemType = itemData.itemType;
            // The tests run in this order, so a type passing more than one lands in the first
            // group that matches; anything matching none goes to Miscellaneous.
            if (itemType.isWeapon()) {
                // One entry per unit: a stack of amount 3 yields three rows that all refer to the
                // same InventoryItem, and an amount of 0 yields none.
                for (int i = 0; i < itemStack.amount; i++) {
                    weaponItems.add(item);
                }
            } else if (itemType.isArmor()) {
                for (int i = 0; i < itemStack.amount; i++) {
                    armorItems.add(item);
                }
            } else if (itemType.isJewelry()) {
                for (int i = 0; i < itemStack.amount; i++) {
                    jewelryItems.add(item);
                }
            } else if (itemType.equipType == EquipType.OffHand) {
                for (int i = 0; i < itemStack.amount; i++) {
                    offhandItems.add(item);
                }
            } else {
                for (int i = 0; i < itemStack.amount; i++) {
                    miscItems.add(item);
                }
            }
        }

        weapons = new java.util.ArrayList<>();
        for (var weaponItem : weaponItems) {
            var item = new EnchantListCategoryItem(this.shape.x, this.shape.y, weaponItem,
                    this.enchantingPaneDetails, shape);
            // Reference comparison; because duplicated rows share one InventoryItem, every row of
            // the selected stack is marked selected.
            if (enchantingContext.selectedItem == weaponItem) {
                item.isSelected = true;
            }
            weapons.add(item);
            this.childItems.add(item);
        }

        armors = new java.util.ArrayList<>();
        for (var armorItem : armorItems) {
            var item = new EnchantListCategoryItem(this.shape.x, this.shape.y, armorItem,
                    this.enchantingPaneDetails, shape);
            if (enchantingContext.selectedItem == armorItem) {
                item.isSelected = true;
            }
            armors.add(item);
            this.childItems.add(item);
        }

        jewelry = new java.util.ArrayList<>();
        for (var jewelryItem : jewelryItems) {
            var item = new EnchantListCategoryItem(this.shape.x, this.shape.y, jewelryItem,
                    this.enchantingPaneDetails, shape);
            if (enchantingContext.selectedItem == jewelryItem) {
                item.isSelected = true;
            }
            jewelry.add(item);
            this.childItems.add(item);
        }

        offhands = new java.util.ArrayList<>();
        for (var offhandItem : offhandItems) {
            var item = new EnchantListCategoryItem(this.shape.x, this.shape.y, offhandItem,
                    this.enchantingPaneDetails, shape);
            if (enchantingContext.selectedItem == offhandItem) {
                item.isSelected = true;
            }
            offhands.add(item);
            this.childItems.add(item);
        }

        miscs = new java.util.ArrayList<>();
        for (var miscItem : miscItems) {
            var item = new EnchantListCategoryItem(this.shape.x, this.shape.y, miscItem,
                    this.enchantingPaneDetails, shape);
            if (enchantingContext.selectedItem == miscItem) {
                item.isSelected = true;
            }
            miscs.add(item);
            this.childItems.add(item);
        }
    }

    @Override
    protected int getContentsHeight() {
        return contentHeight;
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        GraphicsUtility.setRenderingTips(g);

        // When every group is empty, a message is drawn instead of the rows.
        if (armors.isEmpty() && weapons.isEmpty() && miscs.isEmpty() && offhands.isEmpty() && jewelry.isEmpty()) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            var padding = DefinedUIConstants.getScaledContentAreaPadding();
            g.drawString(GameContextService.L("No items capable of enchanting"), padding, padding);
            return;
        }

        // Drawn from a copy, so a child whose draw changes childItems does not disturb this loop.
        var clonedList = new ArrayList<UxElement>(this.childItems);
        for (var item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }

    /**
     * Gathers all rows into one list; the order does not matter because each row is judged on its
     * own. A null enchantment resets every row to supported and not craftable.
     */
    public void fadeInvalidItems(Enchantment enchantment) {
        var enchantmentService = service.enchantingService;

        var bigList = new java.util.ArrayList<EnchantListCategoryItem>();
        bigList.addAll(weapons);
        bigList.addAll(armors);
        bigList.addAll(jewelry);
        bigList.addAll(miscs);
        bigList.addAll(offhands);

        if (enchantment == null) {
            for (var itemLink : bigList) {
                itemLink.isSupported = true;
                itemLink.canCraft = false;
            }
            return;
        }

        for (var itemLink : bigList) {
            var itemStack = itemLink.item.itemStack;
            itemLink.isSupported = enchantmentService.supportsItem(enchantment, itemStack);
            itemLink.canCraft = false;
            // canCraft needs both checks; hasCraftingRequirements is skipped when the item is
            // unsupported.
            if (itemLink.isSupported && enchantmentService.hasCraftingRequirements(enchantment, itemStack)) {
                itemLink.canCraft = true;
            }
        }
    }
}
