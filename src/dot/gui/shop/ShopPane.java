/*
 * Runs a two-column trade screen between the player and one shop. The left column lists the shop's
 * stock and the right the player's tradeable items, and items are moved between them as pending
 * changes without touching either inventory. Each move through shiftItem flips or splits an
 * entry's isMoved state, recomputes the projected carry weight and queues both columns for redraw.
 * The net value of the pending moves, from getTradeDifference, drives the payout line drawn
 * between the columns and the checks in accept. Only accept commits: it checks funds and sold
 * items first, then moves items, adjusts both currencies, fires the trade event and closes the
 * pane.
 */
package dot.gui.shop;

import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyboardNavigable;
import dot.controls.KeyboardNavigationGroup;
import dot.data.ImageBank;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemStack;
import dot.data.shops.ShopInventory;
import dot.deployment.localization.JavaScanner;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.events.PlayerAcceptTradeEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.sidepanes.inventory.InventoryFilterButton;
import dot.gui.sidepanes.inventory.InventoryPaneSort;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.RedrawQueue;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Implements update to advance the fade-in, and exposes the item buttons of both columns as one
 * keyboard navigation group.
 */
public class ShopPane extends Pane implements ScreenSizeDependent, IUpdater, KeyboardNavigationGroup {

    // Services and parameters
    private final GameContextService service;
    /**
     * Shop being traded with; its currencyAvailable pool is read and changed in accept, and its
     * item list fills the left column.
     */
    private final ShopInventory shop;
    /**
     * Item type the shop trades in, looked up from the shop's currency key.
     */
    private final ItemData currencyItemType;
    /**
     * Localized name of the currency; its first character, lowercased, is used as the currency
     * symbol in every amount this pane draws.
     */
    private final LocalizableText currencyText;
    private final BufferedImage lossIcon;
    private final BufferedImage earnIcon;
    /**
     * Player's currency stack, or, when the inventory holds none, a zero-amount stack that accept
     * adds to the inventory only if the trade leaves it positive.
     */
    private ItemStack playerCurrency;
    protected ScreenInfo screenInfo;

    // Items for trading
    private ArrayList<ItemStack> nonTradeableItems;
    /**
     * Right column; its items list holds what the player would own after the trade, including
     * bought entries flagged isMoved.
     */
    private ShopPaneItems playerItems;
    /**
     * Left column; its items list holds the shop side, including sold player entries flagged
     * isMoved.
     */
    private ShopPaneItems shopkeeper;
    /**
     * Message drawn to the left of the Accept button; null draws nothing. Every item shift clears
     * it.
     */
    private String errorMessage;
    private Color errorMessageColor = DefinedColors.ErrorText;
    /**
     * Set by the first Accept when the shop cannot pay in full, so that a second Accept sells for
     * what the shop has; clearMessage resets it, so any change to the trade asks again.
     */
    private boolean isPartialPaymentConfirmed;

    // Weight displays
    private double playerWeight;
    private int maxPlayerWeight;

    // Filter button lists for shop and player
    public ArrayList<InventoryFilterButton> shopFilterButtons;
    public ArrayList<InventoryFilterButton> playerFilterButtons;

    // Shapes for columns
    private Rectangle shopArea;
    private Rectangle playerArea;

    // Rendered background and buttons
    private BufferedImage image;
    private ComplexButton acceptButton;

    // Sort type options
    public static final ArrayList<PlayerInventorySortType> selectableSortTypes = Utils.arrayListOf(
            JavaScanner.M(PlayerInventorySortType.Favorite),
            JavaScanner.M(PlayerInventorySortType.Type),
            JavaScanner.M(PlayerInventorySortType.Name),
            JavaScanner.M(PlayerInventorySortType.Weight),
            JavaScanner.M(PlayerInventorySortType.Price)
    );
    /**
     * Sort state shared by both columns and the sort control; a new list built from the player
     * inventory's sort types.
     */
    private final ArrayList<PlayerInventorySortType> sortTypes;


    /**
     * Base size is 890 by 544, scaled by the UI scale before any layout uses it.
     */
    public ShopPane(GameContextService service, ScreenInfo info, ShopInventory shop) {
        super(new Rectangle(0, 0, 890, 544));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);
        this.screenInfo = info;
        this.alwaysConsumeMouseEvent = true;
        this.service = service;
        lossIcon = ImageBank.instance.getImageUIScaledAlias("arrow_loss");
        earnIcon = ImageBank.instance.getImageUIScaledAlias("arrow_earn");
        shopFilterButtons = new ArrayList<>();
        playerFilterButtons = new ArrayList<>();

        this.shop = shop;
        currencyItemType = ItemBank.instance.items.get(shop.shop.currency);
        playerCurrency = service.playerInventory.getItem(currencyItemType);
        currencyText = currencyItemType.nameText;
        // The player may own none of the shop's currency; a zero stack lets accept and drawMoney
        // read the amount without a null check.
        if (playerCurrency == null) {
            playerCurrency = new ItemStack(currencyItemType, 0);
        }
        sortTypes = new ArrayList<>(service.playerInventory.sortTypes);

        // Order matters: refresh sets shopArea and playerArea, which the button, column and filter
        // setup all read, and addPlayerAndShopInventory sets nonTradeableItems and playerItems,
        // which refreshWeights needs. Child positions add shape.x and shape.y, so they are
        // computed after resize has run.
        resize();
        refresh();
        addEnterCancelButtons();
        addPlayerAndShopInventory();
        GuiUtils.addExitButton(this);
        addFilterButtons();
        refreshWeights();
        addEventHandlers();
    }

    private void addEventHandlers() {
        var keyBinding = this.service.keyBindings;
        // Pressing the key bound to uiPrimary commits the trade through accept; any other key goes
        // to the keyboard navigation handler. Releases are handled separately below.
        IConsumes<KeyPressedEvent> keyPressed = IConsumes.<KeyPressedEvent>ifThenElse(
            keyBinding.keyPressMatcher("uiPrimary"), e -> accept(), this::keyboardKeyPressed
        );

        setUpEventHandlers(KeyPressedEvent.class, keyPressed,
                KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>)this::keyboardKeyReleased);
    }

    /**
     * Weight is computed for the inventory as it would be after the trade: the fixed non-tradeable
     * items plus everything now in the player column, so bought items add weight and sold ones
     * drop out. Weight modifiers are refreshed for those items before each stack recalculates, and
     * the inventory then applies its final adjustment to the sum.
     */
    private void refreshWeights() {
        var playerInventory = this.service.playerInventory;
        var nonTradeWeight = nonTradeableItems.stream().mapToDouble(ItemStack::getWeight).sum();
        var playerItems = this.playerItems.items;
        playerInventory.refreshWeightModifiers(playerItems);
        playerItems.forEach(ItemStack::recalculateWeight);
        var tradeWeight = playerItems.stream().mapToDouble(ItemStack::getWeight).sum();
        var weight = nonTradeWeight + tradeWeight;
        playerWeight = playerInventory.calculateFinalWeight(weight);
        maxPlayerWeight = playerInventory.getMaxWeight();
    }

    /**
     * Paints the static background once into a cached image that _draw copies each frame; it also
     * sets shopArea and playerArea, both relative to the pane's origin.
     */
    private void refresh() {
        int panelWidth = shape.width;
        int panelHeight = shape.height;

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(panelWidth, panelHeight, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // Panel
        String name = GameContextService.L(shop.shop.nameText);
        var details = PanelBuilder.getPanelBackground(name, false, panelWidth, panelHeight);
        g.drawImage(details.backgroundImage, 0, 0, null);

        int borderPadding = DefinedUIConstants.getScaledPanelBorderPadding();
        int topTitleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        int bottomButtonHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
        // Invisible center column separating shop from player.
        int betweenMargin = Utils.uiScale(120);

        // Left column.
        int filterButtonSize = Utils.uiScale(36);
        int topTextHeight = Utils.uiScale(20);
        // Two equal columns share the width left after both borders and the centre gap; with a UI
        // scale of 1 and a border padding of 10, half of 890 minus 20 minus 120 gives 375.
        int contentWidth = Utils.half(shape.width - borderPadding * 2 - betweenMargin);
        // Column height leaves room for the title, the bottom buttons, the filter bar and the
        // money line above it.
        int contentHeight = shape.height - borderPadding * 2 - topTitleHeight
                - bottomButtonHeight - filterButtonSize - topTextHeight;
        shopArea = new Rectangle(
                borderPadding,
                borderPadding + topTitleHeight + filterButtonSize + topTextHeight,
                contentWidth,
                contentHeight);
        BufferedImage background = PanelBuilder.getPanelContentArea(shopArea.width, shopArea.height);
        g.drawImage(background, shopArea.x, shopArea.y, null);

        // Right column.
        playerArea = new Rectangle(
                borderPadding + contentWidth + betweenMargin,
                borderPadding + topTitleHeight + filterButtonSize + topTextHeight,
                contentWidth,
                contentHeight);
        BufferedImage background2 = PanelBuilder.getPanelContentArea(playerArea.width, playerArea.height);
        g.drawImage(background2, playerArea.x, playerArea.y, null);

        // Filter bars
        BufferedImage filterBackground = ImageBank.instance
                .getImageUIScaledAlias("ui_inventory_filterbar_01");
        // Filter bars sit 36 scaled pixels above each column, in the space reserved by
        // filterButtonSize.
        g.drawImage(filterBackground, shopArea.x, shopArea.y - Utils.uiScale(36), null);
        g.drawImage(filterBackground, playerArea.x, playerArea.y - Utils.uiScale(36), null);

        // Weight bar
        BufferedImage weightBackground = ImageBank.instance
                .getImageUIScaledAlias("ui_inventory_weightbar_01");
        // Weight bar is right-aligned to the player column; drawWeight centres its text in the
        // rightmost 76 scaled pixels to match.
        g.drawImage(weightBackground, playerArea.x + playerArea.width - weightBackground.getWidth(),
                playerArea.y - Utils.uiScale(38), null);

        // Sort arrow
        BufferedImage arrowBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_sort_arrow");
        // Arrow is drawn where addFilterButtons places the sort control, one scaled pixel to its
        // right.
        g.drawImage(arrowBackground, playerArea.x + Utils.uiScale(210),
                playerArea.y - Utils.uiScale(21), null);

        image =  newImage;
    }

    /**
     * Buttons use screen coordinates, so the pane origin is added to the column offsets. Each side
     * gets seven buttons 28 scaled pixels apart; x += xPush is evaluated before each call, so the
     * first button sits at the starting x and only the All button starts selected.
     */
    private void addFilterButtons() {
        int xFilterOffSet = Utils.uiScale(4);
        int yFilterOffSet = -Utils.uiScale(33);
        int xPush = Utils.uiScale(28);

        int x = this.shape.x + shopArea.x + xFilterOffSet;
        int y = this.shape.y + shopArea.y + yFilterOffSet;
        addStorageFilterButton(x, y, "inventory_all", true, ItemFilterCategory.All);
        addStorageFilterButton(x += xPush, y, "inventory_weapon", false, ItemFilterCategory.Weapons);
        addStorageFilterButton(x += xPush, y, "inventory_armor", false, ItemFilterCategory.Equipment);
        addStorageFilterButton(x += xPush, y, "inventory_consumable", false, ItemFilterCategory.Consumables);
        addStorageFilterButton(x += xPush, y, "inventory_material", false, ItemFilterCategory.Materials);
        addStorageFilterButton(x += xPush, y, "inventory_scroll", false, ItemFilterCategory.Scroll);
        addStorageFilterButton(x += xPush, y, "inventory_loot", false, ItemFilterCategory.Loot);

        x = this.shape.x + playerArea.x + xFilterOffSet;
        y = this.shape.y + playerArea.y + yFilterOffSet;
        addPlayerFilterButton(x, y, "inventory_all", true, ItemFilterCategory.All);
        addPlayerFilterButton(x += xPush, y, "inventory_weapon", false, ItemFilterCategory.Weapons);
        addPlayerFilterButton(x += xPush, y, "inventory_armor", false, ItemFilterCategory.Equipment);
        addPlayerFilterButton(x += xPush, y, "inventory_consumable", false, ItemFilterCategory.Consumables);
        addPlayerFilterButton(x += xPush, y, "inventory_material", false, ItemFilterCategory.Materials);
        addPlayerFilterButton(x += xPush, y, "inventory_scroll", false, ItemFilterCategory.Scroll);
        addPlayerFilterButton(x += xPush, y, "inventory_loot", false, ItemFilterCategory.Loot);

         // Sort control over the player column; choosing a sort stores it in the shared sortTypes
         // and refreshes both columns, so both follow the same order.
         InventoryPaneSort sort = new InventoryPaneSort(service,
                 service.gameStateManager,
                 this.shape.x + playerArea.x + Utils.uiScale(209),
                 this.shape.y + playerArea.y - Utils.uiScale(22),
                 selectableSortTypes,
                 () -> PlayerInventorySortType.getCurrent(sortTypes),
                 sort1 -> {
                     PlayerInventorySortType.setCurrent(sortTypes, sort1);
                     this.shopkeeper.refresh();
                     this.playerItems.refresh();
                 });
         childItems.add(sort);
    }

    /**
     * A click filters only the player column and clears the selected flag on every player-side
     * button.
     */
    private void addPlayerFilterButton(int x, int y, String iconKey, boolean selected, ItemFilterCategory filter) {
        var parent = this;
        BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(iconKey);
        InventoryFilterButton filterButton = new InventoryFilterButton(x, y, selected, icon, () -> {
            parent.playerItems.setFilter(filter);
            for (InventoryFilterButton button : playerFilterButtons) {
                button.isSelected = false;
            }
        }, false);
        childItems.add(filterButton);
        playerFilterButtons.add(filterButton);
    }

    /**
     * Same as addPlayerFilterButton, but it filters the shop column and clears only the shop-side
     * buttons.
     */
    private void addStorageFilterButton(int x, int y, String iconKey, boolean selected, ItemFilterCategory filter) {
        var parent = this;
        BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(iconKey);
        InventoryFilterButton filterButton = new InventoryFilterButton(x, y, selected, icon, () -> {
            parent.shopkeeper.setFilter(filter);
            for (InventoryFilterButton button : shopFilterButtons) {
                button.isSelected = false;
            }
        }, false);
        childItems.add(filterButton);
        shopFilterButtons.add(filterButton);
    }

    /**
     * Favorite items never trade. For shops marked enchantOnly an item also needs an enchantment.
     * The rest must be in good condition, not cursed, not under study (studyAmount above zero) and
     * not blocked from trade.
     */
    private static boolean isTradeable(InventoryItem item, boolean enchantOnly) {
        if (item.isFavorite) {
            return false;
        }
        var itemStack = item.itemStack;
        if (enchantOnly && itemStack.enchantment == null) {
            return false;
        }
        return itemStack.isGoodCondition()
                && !itemStack.isCursed()
                && itemStack.studyAmount <= 0
                && !itemStack.isTradePrevented;
    }

    /**
     * Unequipped items that pass isTradeable, returned as their stacks.
     */
    private ArrayList<ItemStack> getTradeablePlayerItems(boolean enchantOnly) {
        return service.playerInventory.getUnequippedItems(false)
                .stream()
                .filter(x -> isTradeable(x, enchantOnly))
                .map(x -> x.itemStack)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * All inventory stacks not in the tradeable list, equipped ones included; membership uses
     * contains, so it follows ItemStack equality.
     */
    private ArrayList<ItemStack> getNonTradeablePlayerItems(boolean enchantOnly) {
        ArrayList<ItemStack> tradeable = getTradeablePlayerItems(enchantOnly);
        return service.playerInventory.items.stream()
                .map(x -> x.itemStack)
                .filter(x -> !tradeable.contains(x))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Builds both columns; the shop column hides nothing from trade, while the player column gets
     * both the tradeable and non-tradeable lists.
     */
    private void addPlayerAndShopInventory() {
        var itemInteractionService = service.itemInteractionService;
        var playerInventory = service.playerInventory;
        boolean enchantOnly = shop.shop.enchantOnly;

        itemInteractionService.refreshInventoryItemRead();

        // Equipped items are never tradeable.
        var equippedItems = playerInventory.streamEquippedItems(true)
                .map(x -> x.itemStack)
                .collect(Collectors.toCollection(ArrayList::new));

        // One pass with partitioningBy, which always yields both the true and the false list, even
        // when one of them is empty.
        var splitItems = playerInventory.streamUnequippedItems(false)
                .collect(Collectors.partitioningBy(
                    item -> isTradeable(item, enchantOnly),
                    Collectors.mapping(item -> item.itemStack, Collectors.toCollection(ArrayList::new)))
                );

        var tradeableItems = splitItems.get(true);
        var nonTradeableItems = splitItems.get(false);
        // Equipped items join the non-tradeable list so that the weight and the player column both
        // see them.
        nonTradeableItems.addAll(equippedItems);

        this.nonTradeableItems = nonTradeableItems;

        int padding = DefinedUIConstants.getScaledContentAreaSmallPadding();
        playerItems = new ShopPaneItems(service,
                tradeableItems,
                nonTradeableItems,
                shop, currencyText,
                false,
                shape.x + playerArea.x + padding,
                shape.y + playerArea.y + padding,
                playerArea.width - padding * 2,
                playerArea.height - padding * 2,
                sortTypes);
        childItems.add(playerItems);

        // Shop entries whose item key is in hideItems are left out of the column.
        ArrayList<ItemStack> shopInventory = shop.items.stream()
                .map(x -> x.itemStack)
                .filter(x -> !shop.hideItems.contains(x.itemData.key))
                .collect(Collectors.toCollection(ArrayList::new));
        // Built without a non-tradeable list; the boolean marks this column as the shop side.
        shopkeeper = new ShopPaneItems(service, shopInventory, shop, currencyText, true,
                shape.x + shopArea.x + padding,
                shape.y + shopArea.y + padding,
                shopArea.width - padding * 2,
                shopArea.height - padding * 2,
                sortTypes);
        childItems.add(shopkeeper);
    }

    /**
     * Buttons are placed right to left from the bottom-right corner inside the border: Cancel
     * flush right, then Accept one margin and one button width further left.
     */
    private void addEnterCancelButtons() {
        var keyBindings = this.service.keyBindings;
        var playerInventory = service.playerInventory;
        int buttonWidth = Utils.uiScale(100);
        int buttonHeight = Utils.uiScale(34);
        int buttonMargin = DefinedUIConstants.getScaledButtonMargin();
        int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
        int yAt = this.shape.y + this.shape.height - panelPadding;
        int xAt = this.shape.x + this.shape.width - panelPadding;

        xAt -= buttonWidth;
        yAt -= buttonHeight;
        var parent = this;
        // Cancel commits nothing; a zero-amount currency stack is removed from the inventory
        // before closing so no empty entry is left.
        ICommand actionCancel = () -> {
            if (playerCurrency.amount == 0) {
                playerInventory.remove(playerCurrency.itemData);
            }
            close();
        };
        ComplexButton cancel = new ComplexButton(service, xAt, yAt, buttonWidth,
                keyBindings.printKey(GameContextService.L("Cancel"), "uiEscape"),
                actionCancel);
        childItems.add(cancel);
        GuiUtils.styleStandardButton(cancel, buttonWidth, buttonHeight);

        xAt -= buttonMargin + buttonWidth;
        ComplexButton ok = new ComplexButton(service, xAt, yAt, buttonWidth,
                keyBindings.printKey(GameContextService.L("Accept"), "uiPrimary"),
                this::accept);
        childItems.add(ok);
        acceptButton = ok;
        GuiUtils.styleStandardButton(ok, buttonWidth, buttonHeight);
    }

    @Override
    public void resize() {
        center(service);
    }

    /**
     * The sign of the difference decides who pays: negative means the player owes its absolute
     * value, zero or positive means the shop owes it. For example, a difference of -110 sets
     * playerPays to 110 and shopPays to 0.
     */
    private void accept() {
        PlayerInventory playerInventory = service.playerInventory;
        int difference = getTradeDifference();

        int playerPays = 0;
        int shopPays = 0;
        if (difference < 0) {
            playerPays = Math.abs(difference);
        }
        else {
            shopPays = Math.abs(difference);
        }

        // Don't allow player deficits.
        if (playerPays > playerCurrency.amount) {
            setMessage(GameContextService.L("You do not have enough %1$s", currencyItemType.name), DefinedColors.ErrorText);
            return;
        }

        // Allow player surplus. Subtract money from shop.
        // However, if shop can't fully pay, display error.
        // Only allow the player to continue if accepted again.
        if (shopPays > shop.currencyAvailable) {
            // With 1,000 available and 1,500 owed, the first Accept only shows the warning; a
            // second Accept with no shift in between pays 1,000.
            if (!isPartialPaymentConfirmed) {
                isPartialPaymentConfirmed = true;
                setMessage(GameContextService.L("Shop can only pay %1$s. Accept again to sell anyway",
                                GameContextService.LocalizationDescription.__description__("""
                                        Shown when the shop has less currency than it owes the player for the trade.
                                        Pressing Accept a second time sells for everything the shop has.
                                        
                                        %1$s is the amount the shop has, with currency symbol, e.g. "1,465g".
                                        """),
                                formatCurrency(shop.currencyAvailable)),
                        DefinedColors.WisdomText);
                return;
            }
            else {
                shopPays = shop.currencyAvailable;
            }
        }

        // Check inventory; make sure all items are present.
        for (var item: shopkeeper.items) {
            // Only entries flagged isMoved in the shop column are player items being sold. All are
            // checked before anything changes, so a missing item leaves both inventories and both
            // currencies as they were.
            if (!item.isMoved) {
                continue;
            }
            if (playerInventory.findItem(item, true, true, true) == null) {
                Logger.warning("Sold item " + item + " was not found in the player inventory.");
                errorMessage = GameContextService.L("One of the items you are selling is no longer available");
                return;
            }
        }

        // Shop -> player inventory.
        for (var item: playerItems.items) {
            if (!item.isMoved) {
                continue;
            }
            // All items bought are identified/processed.
            item.isIdentityProcessed = true;
            item.isIdentified = true;
            service.playerInventory.addItem(new InventoryItem(item));
            // The shop's stock is reduced by the bought amount of that item type and enchantment.
            shop.consumeItem(item.itemData, item.amount, item.enchantment);
        }

        // Player -> shop inventory.
        var shopData = shop.shop;
        long worldTime = this.service.worldTime.getTimeInTicks();
        for (var item: shopkeeper.items) {
            if (!item.isMoved) {
                continue;
            }

            // Each sold item stays in the shop until a random number of days between the shop's
            // minimum and maximum has passed; with 3 days the remove time is the current tick
            // count plus 216,000.
            int minDays = shopData.minDaysToPersistPlayerItems;
            int maxDays = shopData.maxDaysToPersistPlayerItems;
            int days = Utils.randInt(minDays, maxDays);
            long removeDate = worldTime + 72000L * days;
            // A stack that cannot be removed from the player is logged and not handed to the shop.
            if (!playerInventory.removeItem(item, true, true, true)) {
                Logger.warning("Failed to remove sold item " + item + " from the player inventory.");
                continue;
            }
            shop.addItem(item, removeDate);
        }

        // Modify currency of shop and player.
        var itemInteractionService = service.itemInteractionService;
        // The shop loses what it pays and gains what the player pays; at most one of the two is
        // non-zero.
        shop.currencyAvailable -= shopPays;
        shop.currencyAvailable += playerPays;

        playerCurrency.amount -= playerPays;
        playerCurrency.amount += shopPays;

        // Make sure we have currency added to player inventory.
        // Note we already pay player above.
        ItemData currencyItemType = ItemBank.instance.items.get(shop.shop.currency);
        ItemStack playerCurrencyInventory = service.playerInventory.getItem(currencyItemType);
        // If the inventory holds no currency item, the stack updated above is added only when its
        // amount is positive.
        if (playerCurrencyInventory == null) {
            if (playerCurrency.amount > 0) {
                service.playerInventory.addItem(new InventoryItem(playerCurrency));
            }
        }
        // A currency stack left at zero is removed from the inventory.
        if (playerCurrency.amount == 0) {
            service.playerInventory.remove(playerCurrency.itemData);
        }
        if (difference != 0) {
            // If anything changed, fire the trade event.
            EventBus.fire(PlayerAcceptTradeEvent.theEvent);
        }

        this.close();
    }

    /**
     * Paints a filled rectangle with a second fill inset 3 unscaled pixels on each side, leaving a
     * border of the first colour.
     */
    protected void drawBackground(Graphics2D g, Rectangle shape) {
        g.setColor(new Color(3292223));
        g.fillRect(shape.x, shape.y, shape.width, shape.height);

        int innerBorder = 3;
        g.setColor(new Color(5529440));
        g.fillRect(shape.x + innerBorder, shape.y + innerBorder,
                shape.width - innerBorder * 2, shape.height - innerBorder * 2);
    }

    /**
     * Fade level starts at 0.05 and is advanced on each update; _draw passes it to drawFade before
     * anything else.
     */
    private float fade = 0.05f;
    @Override
    public void update(double delta) {
        fade = GuiUtils.updateFade(fade, delta);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Drawing order: fade, cached background, money, weight, payout line, then the message on
        // top.
        GuiUtils.drawFade(g, service, fade);

        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }
        drawMoney(g);
        drawWeight(g);
        drawDifference(g);

        if (errorMessage != null) {
            g.setColor(errorMessageColor);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            int textWidth = GraphicsUtility.getWidth(g, errorMessage);
            // The message is right-aligned to end 15 scaled pixels left of the Accept button.
            int xErrorText = acceptButton.shape.x - Utils.uiScale(15) - textWidth;
            int yErrorText = this.shape.y + this.shape.height - Utils.uiScale(40);
            g.drawString(errorMessage, xErrorText, yErrorText);
        }
    }

    /**
     * Shows projected weight over maximum, centred in the weight bar painted by refresh.
     */
    private void drawWeight(Graphics2D g) {
        int xAt = this.shape.x;
        int yAt = this.shape.y;
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        String playerWeight = StringUtils.friendlyDisplay(this.playerWeight) +
                " / " + StringUtils.friendlyDisplay(maxPlayerWeight);
        int weightBarWidth = Utils.uiScale(76);
        GraphicsUtility.drawCenteredString(g, playerWeight,
                xAt + playerArea.x + playerArea.width - weightBarWidth, yAt + playerArea.y - Utils.uiScale(15),
                weightBarWidth);
    }

    private void drawMoney(Graphics2D g) {
        String currencyName = GameContextService.L(currencyText);
        // The symbol is the first character of the localized currency name, lowercased, the same
        // rule formatCurrency uses.
        char currencySymbol = currencyName.toLowerCase().charAt(0);
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        int yOffset = Utils.uiScale(47);
        int xOffset = Utils.uiScale(4);
        int xAt = this.shape.x;
        int yAt = this.shape.y;
        // Amount is drawn without sign through Math.abs, grouped in the default locale's number
        // format.
        String shopWealth = NumberFormat.getInstance().format(Math.abs(shop.currencyAvailable));
        String shopWealthString = GameContextService.L("Shopkeeper - %1$s%2$s",
                GameContextService.LocalizationDescription.__description__("""
                    %1$s is the amount of currency shopkeeper has, e.g. "731".
                    
                    %2$s is the currency symbol, e.g. "g".
                    
                    E.g. "Shopkeeper - 731g".
                    """),
                shopWealth, currencySymbol);
        g.drawString(shopWealthString, xAt + shopArea.x + xOffset, yAt + shopArea.y - yOffset);

        String playerWealth = NumberFormat.getInstance().format(Math.abs(playerCurrency.amount));
        String playerWealthString = GameContextService.L("Player - %1$s%2$s",
                GameContextService.LocalizationDescription.__description__("""
                    %1$s is the amount of currency player has, e.g. "59".
                    
                    %2$s is the currency symbol, e.g. "p".
                    
                    E.g. "Player - 59p".
                    """),
                playerWealth, currencySymbol);
        g.drawString(playerWealthString, xAt + playerArea.x + xOffset, yAt + playerArea.y - yOffset);
    }

    /**
     * Draws the net payout between the columns, with an arrow showing whether the player gains or
     * loses.
     */
    private void drawDifference(Graphics2D g) {
        // Check if we're still initializing the scene.
        if (playerItems == null) {
            return;
        }
        if (shopkeeper == null) {
            return;
        }

        int difference = getTradeDifference();
        if (difference == 0) {
            return;
        }

        // Only a positive difference can exceed the shop's funds; then the payout shown is what
        // the shop has, in a warning colour. For example, a difference of 1,655 with 1,465
        // available shows 1,465 and a note worth 1,655.
        boolean shopIsShort = difference > shop.currencyAvailable;
        int payout = shopIsShort ? shop.currencyAvailable : Math.abs(difference);

        g.setFont(Utils.uiScale(DefinedFonts.Text22));
        g.setColor(shopIsShort ? DefinedColors.WisdomText : DefinedColors.PanelText);

        String differenceString = formatCurrency(payout);
        int textWidth = GraphicsUtility.getWidth(g, differenceString);
        int iconWidth = lossIcon.getWidth();
        int iconPadding = Utils.uiScale(7);
        int width = textWidth + iconPadding + iconWidth;
        int xCenter = this.shape.x + Utils.half(this.shape.width);
        // Text and icon are centred together as one unit on the pane's middle.
        int xAt = xCenter - (int) Math.round((double) width / 2);
        int yAt = this.shape.y + Utils.uiScale(240);

        // A negative difference puts the loss icon before the amount; otherwise the earn icon
        // follows it.
        if (difference < 0) {
            // Display loss icon, followed by spent money.
            g.drawImage(lossIcon, xAt, yAt - Utils.uiScale(16), null);
            xAt += iconWidth + iconPadding;
            g.drawString(differenceString, xAt, yAt);
        }
        else {
            // Display earned money, followed by earn icon.
            g.drawString(differenceString, xAt, yAt);
            xAt += textWidth + iconPadding;
            g.drawImage(earnIcon, xAt, yAt - Utils.uiScale(16), null);
        }

        // Shop can't pay in full: note the full trade value under the payout line.
        if (!shopIsShort) {
            return;
        }
        String note = GameContextService.L("Worth %1$s",
                GameContextService.LocalizationDescription.__description__("""
                    Note under the trade payout when the shop cannot pay the full value of what the player is
                    selling. The payout above it is everything the shop has. Keep it short, the column between
                    the item lists is narrow.

                    %1$s is the full value of the trade, with currency symbol, e.g. "1,655g".
                    """),
                formatCurrency(difference));
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        final int noteWidth = Utils.uiScale(120);
        final int xNote = xCenter - Utils.half(noteWidth);
        final int yNote = yAt + Utils.uiScale(22);
        GraphicsUtility.drawCenteredString(g, note, xNote, yNote, noteWidth);
    }

    /**
     * Returns the shop column's valueDifference minus the player column's; accept treats a
     * negative result as the player paying. For example, 150 in the player column and 40 in the
     * shop column give -110.
     */
    private int getTradeDifference() {
        int difference1 = playerItems.valueDifference;
        int difference2 = shopkeeper.valueDifference;
        return -difference1 + difference2;
    }

    /**
     * For example, 1465 with a currency name starting with G gives 1,465g under a locale that
     * groups with commas.
     */
    private String formatCurrency(int amount) {
        return NumberFormat.getInstance().format(amount) +
                GameContextService.L(currencyText).toLowerCase().charAt(0);
    }

    private void setMessage(String message, Color color) {
        errorMessage = message;
        errorMessageColor = color;
    }

    /**
     * Any change to the pending trade also resets the partial payment confirmation.
     */
    private void clearMessage() {
        errorMessage = null;
        isPartialPaymentConfirmed = false;
    }

    // Returns item from shopkeeper back to player.
    public void returnItemToPlayer(ShopItem item, int amount) {
        var source = shopkeeper.items;
        var destination = playerItems.items;
        shiftItem(source, destination, item, amount);
    }

    // Returns item from player back to shop.
    public void returnItemToShop(ShopItem item, int amount) {
        var source = playerItems.items;
        var destination = shopkeeper.items;
        shiftItem(source, destination, item, amount);
    }

    /**
     * Performs the same move as returnItemToPlayer; whether an entry is a purchase or a return is
     * tracked by isMoved, not by which method is called.
     */
    public void buyItem(ShopItem item, int amount) {
        var source = shopkeeper.items;
        var destination = playerItems.items;
        shiftItem(source, destination, item, amount);
    }

    public void sellItem(ShopItem item, int amount) {
        var source = playerItems.items;
        var destination = shopkeeper.items;
        shiftItem(source, destination, item, amount);
    }

    /**
     * Moves an entry, or part of one, from the source list to the destination list; neither
     * inventory changes until accept.
     */
    public void shiftItem(ArrayList<ShopItem> sourceInventory, ArrayList<ShopItem> destinationInventory,
                          ShopItem item, int shiftAmount) {
        // Non-stacking items move whole; flipping isMoved marks a purchase or sale, or undoes one
        // when the item is moved back.
        if (!item.itemData.canStack) {
            var isMoved = item.isMoved;
            item.isMoved = !isMoved;
            sourceInventory.remove(item);
            destinationInventory.add(item);

            refreshWeights();
            redrawItems();
            clearMessage();
            return;
        }

        int amount;
        // The amount is clamped to the stack size, with a warning logged.
        if (item.amount >= shiftAmount) {
            amount = shiftAmount;
        }
        else {
            amount = item.amount;
            Logger.warning("Trying to shift more items than present ("
                    + shiftAmount + "/" + item.amount + ").");
        }
        // Shifting 4 from a stack of 10 leaves 6 in the source; shifting 10 or more removes the
        // entry.
        if (amount >= item.amount) {
            sourceInventory.remove(item);
        } else {
            item.amount -= amount;
        }

        // Add to destination.
        ShopItem matchingItem = destinationInventory.stream()
                .filter(x -> x.isMoved == !item.isMoved)
                .filter(x -> x.isMergeable(item))
                .findFirst().orElse(null);
        if (matchingItem == null) {
            // A new entry is built from the item type and amount only, with the flipped isMoved.
            matchingItem = new ShopItem(item.itemData, amount);
            matchingItem.isMoved = !item.isMoved;
            destinationInventory.add(matchingItem);
        } else {
            matchingItem.amount += amount;
        }

        // Every shift refreshes the weight, queues both columns for redraw and clears the message.
        refreshWeights();
        redrawItems();
        clearMessage();
    }

    /**
     * Both columns are queued under fixed keys, whichever side changed.
     */
    private void redrawItems() {
        RedrawQueue.add("ShopPlayer", playerItems);
        RedrawQueue.add("ShopKeeper", shopkeeper);
    }

    @Override
    public @NotNull List<@NotNull KeyboardNavigable> getKeyboardItems() {
        // Shop buttons come first, then player buttons; the returned list is read-only.
        ArrayList<ShopItemButton> itemButtons = new ArrayList<>();
        itemButtons.addAll(shopkeeper.itemButtons);
        itemButtons.addAll(playerItems.itemButtons);
        return Collections.unmodifiableList(itemButtons);
    }

    @Override
    public void keyboardNavigableHasBeenSelected(final @NotNull KeyboardNavigable keyboardNavigable) {
        // Scrolls whichever column holds the selected button so that it is visible.
        if (keyboardNavigable instanceof ShopItemButton itemButton) {
            if (shopkeeper.itemButtons.contains(itemButton)) {
                shopkeeper.ensureScrolledTo(itemButton);
            }
            if (playerItems.itemButtons.contains(itemButton)) {
                playerItems.ensureScrolledTo(itemButton);
            }
        }
    }
}
