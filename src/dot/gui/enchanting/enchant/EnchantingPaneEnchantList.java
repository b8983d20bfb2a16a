/*
 * Shows the player's known enchantments in a scrolling list grouped under Standard, Ancient and
 * Legendary headers, and marks which ones fit the item currently chosen. refresh rebuilds the row
 * elements from knownEnchantments through refreshItems, then stacks the groups top to bottom with
 * recalculateCategory, which threads a running y position and leaves contentHeight for the scroll
 * pane. Every header is given a command that calls refresh, so collapsing or expanding a group
 * re-runs the whole rebuild and layout. fadeInvalidEnchantments stores its item in lastItem, so
 * that later rebuilds keep the supported flags, and asks service.enchantingService which
 * enchantments apply and can be crafted.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.itemlist.ItemListCategory;

import dalrovel.ICommand;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;

public class EnchantingPaneEnchantList extends ScrollPane {

    private final CraftingStationType station;
    private final EnchantingPaneDetails enchantingPaneDetails;
    /**
     * Same list object the caller passed in; refreshItems sorts it in place, so the caller sees
     * the new order too.
     */
    private final java.util.ArrayList<Enchantment> knownEnchantments;
    private final GameContextService service;
    private final EnchantingContext enchantingContext;

    /**
     * Pixel height of the laid-out groups plus a scaled bottom margin, returned by
     * getContentsHeight; reset to 0 and rebuilt on every refresh.
     */
    private int contentHeight;

    private ArrayList<EnchantListCategoryEnchantment> standardEnchantments;
    private ArrayList<EnchantListCategoryEnchantment> ancientEnchantments;
    private ArrayList<EnchantListCategoryEnchantment> legendaryEnchantments;

    private final ItemListCategory standardCategory;
    private final ItemListCategory ancientCategory;
    private final ItemListCategory legendaryCategory;

    /**
     * Item last passed to fadeInvalidEnchantments, possibly null; refreshItems reads it so rebuilt
     * rows start with the right supported flag instead of the default.
     */
    private ItemStack lastItem;

    public EnchantingPaneEnchantList(GameContextService service, EnchantingContext enchantingContext, int x, int y, int width,
                                     int height,
                                     java.util.ArrayList<Enchantment> knownEnchantments, EnchantingPaneDetails enchantingPaneDetails,
                                     CraftingStationType station) {
        super(x, y, width, height, null);
        this.service = service;
        this.enchantingContext = enchantingContext;
        this.enchantingPaneDetails = enchantingPaneDetails;
        this.station = station;
        this.knownEnchantments = knownEnchantments;

        this.drawBorder = false;

        var parent = this;
        // One shared command for all three headers; refresh recomputes visibility and positions
        // from each header's isCollapsed state, so a toggle only shows once this runs.
        ICommand categoryClick = () -> parent.refresh();
        // Headers start at the pane's top-left corner; their real y is assigned later by
        // recalculateCategory.
        standardCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Standard"));
        ancientCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Ancient"));
        legendaryCategory = new ItemListCategory(this.shape.x, this.shape.y, categoryClick, shape,
                LocalizableText.T("Legendary"));

        this.childItems.add(standardCategory);
        this.childItems.add(ancientCategory);
        this.childItems.add(legendaryCategory);
        // Called here so the three row lists exist before any draw or fade call, both of which
        // iterate them without null checks.
        refresh();
    }

    /**
     * Places one group starting at yPosition and returns the y just below it. An empty group hides
     * its header and returns yPosition unchanged. Example: header height 30 and two rows of height
     * 40 starting at y 100 put the header at 100, the rows at 130 and 170, and return 210.
     */
    private int recalculateCategory(ItemListCategory category, ArrayList<EnchantListCategoryEnchantment> items,
                                     int yPosition) {
        if (items.isEmpty()) {
            category.setVisible(false);
            return yPosition;
        }
        category.setVisible(true);
        category.shape.y = yPosition;
        yPosition += category.shape.height;

        // A collapsed group keeps its header but hides its rows and adds no height for them.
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

        // Written by each non-empty group, so the last non-empty group decides the final value;
        // with all groups empty it stays at the 0 set by refresh.
        contentHeight = yPosition - this.shape.y + Utils.uiScale(30);
        return yPosition;
    }

    public void refresh() {
        refreshItems();

        // Positions are absolute, starting at the pane's own top edge, which is why contentHeight
        // subtracts shape.y again.
        int yPosition = this.shape.y;
        contentHeight = 0;
        yPosition = recalculateCategory(standardCategory, standardEnchantments, yPosition);
        yPosition = recalculateCategory(ancientCategory, ancientEnchantments, yPosition);
        yPosition = recalculateCategory(legendaryCategory, legendaryEnchantments, yPosition);
        // Must follow the three layout calls, since scrolling depends on the final contentHeight.
        recalculateScroll();
        // Rows built by refreshItems have canCraft at its default, so the flags are recomputed
        // against the context's selected item.
        if (enchantingContext.selectedItem != null) {
            this.fadeInvalidEnchantments(enchantingContext.selectedItem);
        }
    }

    private void refreshItems() {
        var toRemove = new ArrayList<UxElement>();
        // Rows are collected first and removed afterwards, because removing from childItems while
        // iterating it would throw ConcurrentModificationException; headers stay.
        for (UxElement item : this.childItems) {
            if (item instanceof EnchantListCategoryEnchantment) {
                item.setVisible(false);
                toRemove.add(item);
            }
        }

        this.childItems.removeAll(toRemove);

        // Sorted by localized name, ignoring case, so the order follows the current language and
        // each group inherits it.
        knownEnchantments.sort(Comparator.comparing(enc -> GameContextService.L(enc.nameText), StringUtils.caseInsensitiveComparator));
        var standardItems = new ArrayList<Enchantment>();
        var ancientItems = new ArrayList<Enchantment>();
        var legendaryItems = new ArrayList<Enchantment>();

        // An enchantment whose type is none of these three lands in no group and gets no row.
        for(var enchantment : knownEnchantments) {
            if (enchantment.type == EnchantmentType.Standard) {
                standardItems.add(enchantment);
            } else if (enchantment.type == EnchantmentType.Ancient) {
                ancientItems.add(enchantment);
            } else if (enchantment.type == EnchantmentType.Legendary) {
                legendaryItems.add(enchantment);
            }
        }

        var enchantmentService = service.enchantingService;

        standardEnchantments = new ArrayList<>();
        for (var enchantment : standardItems) {
            var item = new EnchantListCategoryEnchantment(this.shape.x, this.shape.y, enchantment,
                    this.enchantingPaneDetails, shape);
            // Without a remembered item the row keeps its default supported state.
            if (lastItem != null) {
                item.isSupported = enchantmentService.supportsItem(enchantment, lastItem);
            }
            // Reference comparison, so only the exact selected Enchantment object is marked.
            if (enchantingContext.selectedEnchantment == enchantment) {
                item.isSelected = true;
            }
            standardEnchantments.add(item);
            this.childItems.add(item);
        }

        ancientEnchantments = new ArrayList<>();
        for (var enchantment : ancientItems) {
            var item = new EnchantListCategoryEnchantment(this.shape.x, this.shape.y, enchantment,
                    this.enchantingPaneDetails, shape);
            if (lastItem != null) {
                item.isSupported = enchantmentService.supportsItem(enchantment, lastItem);
            }
            if (enchantingContext.selectedEnchantment == enchantment) {
                item.isSelected = true;
            }
            ancientEnchantments.add(item);
            this.childItems.add(item);
        }

        legendaryEnchantments = new ArrayList<>();
        for (var enchantment : legendaryItems) {
            var item = new EnchantListCategoryEnchantment(this.shape.x, this.shape.y, enchantment,
                    this.enchantingPaneDetails, shape);
            if (lastItem != null) {
                item.isSupported = enchantmentService.supportsItem(enchantment, lastItem);
            }
            if (enchantingContext.selectedEnchantment == enchantment) {
                item.isSelected = true;
            }
            legendaryEnchantments.add(item);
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

        // With no rows at all, a message replaces the list; it is placed using the small padding
        // for x and the regular padding for y.
        if (standardEnchantments.isEmpty() && ancientEnchantments.isEmpty() && legendaryEnchantments.isEmpty()) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            var padding = DefinedUIConstants.getScaledContentAreaPadding();
            var padding2 = DefinedUIConstants.getScaledContentAreaSmallPadding();
            g.drawString(GameContextService.L("No known enchantments"), padding2, padding);
            return;
        }

        // Drawn from a copy, so a child whose draw changes childItems does not disturb this loop.
        var clonedList = new ArrayList<UxElement>(this.childItems);
        for (var item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }

    /**
     * A null item resets every row to supported and not craftable. Otherwise canCraft is true only
     * when supportsItem passes and hasCraftingRequirements also passes; the second check is
     * skipped for unsupported enchantments.
     */
    public void fadeInvalidEnchantments(ItemStack item) {
        lastItem = item;

        if (item == null) {
            for (var enchantmentLink : standardEnchantments) {
                enchantmentLink.isSupported = true;
                enchantmentLink.canCraft = false;
            }
            for (var enchantmentLink : ancientEnchantments) {
                enchantmentLink.isSupported = true;
                enchantmentLink.canCraft = false;
            }
            for (var enchantmentLink : legendaryEnchantments) {
                enchantmentLink.isSupported = true;
                enchantmentLink.canCraft = false;
            }
            return;
        }

        var enchantmentService = service.enchantingService;

        for (var enchantmentLink : standardEnchantments) {
            enchantmentLink.isSupported = enchantmentService.supportsItem(enchantmentLink.enchantment,
                    lastItem);
            enchantmentLink.canCraft = false;
            if (enchantmentLink.isSupported && enchantmentService.hasCraftingRequirements(
                    enchantmentLink.enchantment, lastItem)) {
                enchantmentLink.canCraft = true;
            }
        }

        for (var enchantmentLink : ancientEnchantments) {
            enchantmentLink.isSupported = enchantmentService.supportsItem(enchantmentLink.enchantment,
                    lastItem);
            enchantmentLink.canCraft = false;
            if (enchantmentLink.isSupported && enchantmentService.hasCraftingRequirements(
                    enchantmentLink.enchantment, lastItem)) {
                enchantmentLink.canCraft = true;
            }
        }

        for (var enchantmentLink : legendaryEnchantments) {
            enchantmentLink.isSupported = enchantmentService.supportsItem(enchantmentLink.enchantment,
                    lastItem);
            enchantmentLink.canCraft = false;
            if (enchantmentLink.isSupported && enchantmentService.hasCraftingRequirements(
                    enchantmentLink.enchantment, lastItem)) {
                enchantmentLink.canCraft = true;
            }
        }
    }

    /**
     * Unwraps the inventory entry to its ItemStack; a null entry maps to null and so resets all
     * rows.
     */
    public void fadeInvalidEnchantments(InventoryItem item) {
        ItemStack itemStack;
        if (item == null) {
            itemStack = null;
        } else {
            itemStack = item.itemStack;
        }
        fadeInvalidEnchantments(itemStack);
    }

}
