/*
 * Shows a two-column transfer screen: the container's stacks on the left and the player's
 * unequipped stacks on the right. Each column is a StoragePaneItems list with its own row of
 * filter buttons, and the screen also has a shared sort control, a weight readout and a close
 * button. takeItem and storeItem both go through shiftItem, which edits the two lists in place,
 * records earlier amounts in itemModificationMap, recomputes the weights and queues both lists for
 * redraw. accept() passes the resulting player-side stacks to
 * PlayerInventory.swapInventoryUnequippedOnly. The constructor's steps run in a fixed order
 * because later steps read areas and lists that earlier steps create.
 */
package dot.gui.storage;

import dot.GameContextService;
import dot.Logger;
import dot.controls.KeyboardNavigable;
import dot.controls.KeyboardNavigationGroup;
import dot.data.ImageBank;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemStack;
import dot.events.ItemFavoriteStateChangeEvent;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.inventory.ItemButton;
import dot.gui.sidepanes.inventory.InventoryFilterButton;
import dot.gui.sidepanes.inventory.InventoryPane;
import dot.gui.sidepanes.inventory.InventoryPaneSort;
import dot.interaction.notification.NotificationService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.render.RedrawQueue;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StoragePane extends Pane implements ScreenSizeDependent, IUpdater, KeyboardNavigationGroup {
    private final GameContextService service;
    private final LocalizableText storageName;

    protected ScreenInfo screenInfo;

    /**
     * Right-hand list holding the player's unequipped stacks. It is created in
     * addPlayerAndStorageInventory, so it stays null until then.
     */
    private StoragePaneItems playerItems;
    /**
     * Left-hand list holding the container's stacks passed to the constructor.
     */
    private StoragePaneItems storageItems;

    /**
     * For each player-side stack, the amount it had before the first shift in this pane touched
     * it, or 0 for a stack that arrived on the player side. computeIfAbsent keeps the first value
     * recorded, so later shifts don't overwrite it. accept() reads this map.
     */
    private final HashMap<ItemStack, Integer> itemModificationMap = new HashMap<>();

    /**
     * Each row's buttons are kept so that a click can clear the selected state across its whole
     * row.
     */
    public ArrayList<InventoryFilterButton> storageFilterButtons;
    public ArrayList<InventoryFilterButton> playerFilterButtons;

    /**
     * Content rectangles relative to the pane's corner, set by refresh(). Children add shape.x and
     * shape.y to turn them into screen positions.
     */
    private Rectangle storageArea;
    private Rectangle playerArea;

    /**
     * Final carried weight and weight limit shown in the weight bar; both are set by
     * refreshWeights().
     */
    private double playerWeight;
    private int maxPlayerWeight;
    /**
     * Static background rendered once by refresh() and drawn by _draw on every frame.
     */
    private BufferedImage image;
    /**
     * A new list built from the inventory's sort settings and shared by both columns and the sort
     * control, so both columns sort by the same entry.
     */
    private final ArrayList<PlayerInventorySortType> sortTypes;

    public StoragePane(
            GameContextService service,
            ScreenInfo screenInfo,
            LocalizableText storageName,
            ArrayList<ItemStack> items) {
        super(new Rectangle(0, 0, 800, 580));

        // Scales the 800 by 580 base size to the current UI scale before any layout is done.
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.screenInfo = screenInfo;
        this.alwaysConsumeMouseEvent = true;
        this.service = service;
        this.storageName = storageName;

        storageFilterButtons = new ArrayList<>();
        playerFilterButtons = new ArrayList<>();
        sortTypes = new ArrayList<>(service.playerInventory.sortTypes);

        GuiUtils.addExitButton(this);
        // Centering happens first because every child created below is placed at shape.x and
        // shape.y plus an offset.
        resize();
        addCloseButton();
        // refresh() must run before the lists and filter buttons are built, since they read the
        // storageArea and playerArea it creates.
        refresh();
        // The lists must exist before refreshWeights() runs, because it reads both of them.
        addPlayerAndStorageInventory(items);
        addFilterButtons();
        refreshWeights();
        addEventHandlers();
    }

    /**
     * When a favorite flag changes, the weights are recomputed and both lists are queued for
     * redraw. Key presses and releases are routed to keyboardKeyPressed and keyboardKeyReleased.
     */
    private void addEventHandlers() {
        IConsumes<ItemFavoriteStateChangeEvent> favoriteChange = event -> {
            refreshWeights();
            redrawItems();
        };

        setUpEventHandlers(
                ItemFavoriteStateChangeEvent.class, favoriteChange,
                KeyPressedEvent.class, (IConsumes<KeyPressedEvent>) this::keyboardKeyPressed,
                KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>) this::keyboardKeyReleased);
    }

    /**
     * Draws the static panel once into an off-screen image: the titled background, the two content
     * areas side by side, a filter strip above each area, and the weight bar and sort arrow above
     * the player area. It also sets storageArea and playerArea, which most other methods depend
     * on.
     */
    private void refresh() {
        int panelWidth = shape.width;
        int panelHeight = shape.height;

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(panelWidth, panelHeight, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        PanelBuilderDetails details = PanelBuilder.getPanelBackground(
                GameContextService.L("Storage"),
                false, panelWidth, panelHeight);
        g.drawImage(details.backgroundImage, 0, 0, null);

        int borderPadding = DefinedUIConstants.getScaledPanelBorderPadding();
        int topTitleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        int bottomButtonHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
        int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int filterButtonSize = Utils.uiScale(36);
        int topTextHeight = Utils.uiScale(20);
        // Both columns share the width left over after the outer padding and the gap between them.
        // For example, a width of 800 with padding 20 and a gap of 10 gives (800 - 40 - 10) / 2 =
        // 375 per column.
        int contentWidth = Utils.half(shape.width - (borderPadding * 2) - betweenMargin);
        // The content height leaves out the title, the bottom button row, the filter strip and the
        // column title line, which sit above or below the content.
        int contentHeight = shape.height - (borderPadding * 2)
                - topTitleHeight - bottomButtonHeight
                - filterButtonSize - topTextHeight;

        // The storage column is on the left, and its top edge lies below the title, the filter
        // strip and the text line.
        storageArea = new Rectangle(
                borderPadding,
                borderPadding + topTitleHeight + filterButtonSize + topTextHeight,
                contentWidth,
                contentHeight);

        BufferedImage background = PanelBuilder.getPanelContentArea(storageArea.width, storageArea.height);
        g.drawImage(background, storageArea.x, storageArea.y, null);

        // The player column starts one gap to the right of the storage column and has the same
        // size.
        playerArea = new Rectangle(
                borderPadding + contentWidth + betweenMargin,
                borderPadding + topTitleHeight + filterButtonSize + topTextHeight,
                contentWidth,
                contentHeight);

        BufferedImage background2 = PanelBuilder.getPanelContentArea(playerArea.width, playerArea.height);
        g.drawImage(background2, playerArea.x, playerArea.y, null);

        BufferedImage filterBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_filterbar_01");
        // Moving up 36 scaled units equals filterButtonSize, so the bar fills the strip reserved
        // directly above each content area.
        g.drawImage(filterBackground, storageArea.x, storageArea.y - Utils.uiScale(36), null);
        g.drawImage(filterBackground, playerArea.x, playerArea.y - Utils.uiScale(36), null);

        BufferedImage weightBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_weightbar_01");
        // This bar is right-aligned with the player area and holds the weight text drawn by
        // drawTitles.
        g.drawImage(weightBackground, playerArea.x + playerArea.width - weightBackground.getWidth(),
                playerArea.y - Utils.uiScale(38), null);

        BufferedImage arrowBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_sort_arrow");
        g.drawImage(arrowBackground, playerArea.x + Utils.uiScale(210),
                playerArea.y - Utils.uiScale(21), null);

        // The image is assigned only after drawing finishes; until then _draw skips it because it
        // is null.
        image = newImage;
    }

    /**
     * Recomputes weight modifiers and stack weights on both sides. It then sets the player's
     * weight to equipped items plus every stack now in the right column, passed through
     * calculateFinalWeight. Storage stacks are recalculated but are not added to the total.
     */
    private void refreshWeights() {
        PlayerInventory playerInventory = service.playerInventory;
        ArrayList<ItemStack> playerItems = this.playerItems.items;
        ArrayList<ItemStack> storageItems = this.storageItems.items;
        playerInventory.refreshWeightModifiers(playerItems);
        playerItems.forEach(ItemStack::recalculateWeight);
        playerInventory.refreshWeightModifiers(storageItems);
        storageItems.forEach(ItemStack::recalculateWeight);
        double otherWeight = playerInventory.streamEquippedItems(true)
                .mapToDouble(x -> x.itemStack.getWeight()).sum();
        double itemWeight = this.playerItems.items.stream().mapToDouble(ItemStack::getWeight).sum();
        double weight = otherWeight + itemWeight;
        playerWeight = playerInventory.calculateFinalWeight(weight);
        maxPlayerWeight = playerInventory.getMaxWeight();
    }

    /**
     * Builds a row of seven category buttons over each column, starting 4 scaled units right of
     * and 33 above the column's corner, with All selected at first. It then adds the sort control
     * over the player column.
     */
    private void addFilterButtons() {
        int xFilterOffSet = Utils.uiScale(4);
        int yFilterOffSet = -Utils.uiScale(33);
        int xPush = Utils.uiScale(28);

        int x = shape.x + storageArea.x + xFilterOffSet;
        int y = shape.y + storageArea.y + yFilterOffSet;

        addStorageFilterButton(x, y, "inventory_all", true, ItemFilterCategory.All);
        // x += xPush moves x before each call, so the n-th button after All sits at the start plus
        // n * 28 scaled units.
        addStorageFilterButton(x += xPush, y, "inventory_weapon", false, ItemFilterCategory.Weapons);
        addStorageFilterButton(x += xPush, y, "inventory_armor", false, ItemFilterCategory.Equipment);
        addStorageFilterButton(x += xPush, y, "inventory_consumable", false, ItemFilterCategory.Consumables);
        addStorageFilterButton(x += xPush, y, "inventory_material", false, ItemFilterCategory.Materials);
        addStorageFilterButton(x += xPush, y, "inventory_scroll", false, ItemFilterCategory.Scroll);
        addStorageFilterButton(x += xPush, y, "inventory_loot", false, ItemFilterCategory.Loot);

        x = shape.x + playerArea.x + xFilterOffSet;
        y = shape.y + playerArea.y + yFilterOffSet;

        addPlayerFilterButton(x, y, "inventory_all", true, ItemFilterCategory.All);
        addPlayerFilterButton(x += xPush, y, "inventory_weapon", false, ItemFilterCategory.Weapons);
        addPlayerFilterButton(x += xPush, y, "inventory_armor", false, ItemFilterCategory.Equipment);
        addPlayerFilterButton(x += xPush, y, "inventory_consumable", false, ItemFilterCategory.Consumables);
        addPlayerFilterButton(x += xPush, y, "inventory_material", false, ItemFilterCategory.Materials);
        addPlayerFilterButton(x += xPush, y, "inventory_scroll", false, ItemFilterCategory.Scroll);
        addPlayerFilterButton(x += xPush, y, "inventory_loot", false, ItemFilterCategory.Loot);

        // The sort control is placed one unit left of and one unit above the arrow that refresh()
        // draws at offset (210, 21).
        InventoryPaneSort sort = new InventoryPaneSort(
                service,
                service.gameStateManager,
                shape.x + playerArea.x + Utils.uiScale(209),
                shape.y + playerArea.y - Utils.uiScale(22),
                InventoryPane.selectableSortTypes,
                () -> PlayerInventorySortType.getCurrent(sortTypes),
                sortType -> {
                    // The new sort is written into the shared sortTypes list, and then both lists
                    // refresh so that both columns pick it up.
                    PlayerInventorySortType.setCurrent(sortTypes, sortType);
                    storageItems.refresh();
                    playerItems.refresh();
                });

        childItems.add(sort);
    }

    /**
     * A click sets the player list's filter to this category and then clears the selected flag on
     * every button in the player row.
     */
    private void addPlayerFilterButton(int x, int y, String icon, boolean selected, ItemFilterCategory filter) {
        StoragePane parent = this;
        BufferedImage filterIcon = ImageBank.instance.getImageUIScaledAlias(icon);
        ICommand action = () -> {
            parent.playerItems.setFilter(filter);
            for (InventoryFilterButton button : playerFilterButtons) {
                button.isSelected = false;
            }
        };

        InventoryFilterButton filterButton = new InventoryFilterButton(x, y, selected, filterIcon, action, false);

        childItems.add(filterButton);
        playerFilterButtons.add(filterButton);
    }

    /**
     * Works like addPlayerFilterButton but uses the storage list and the storage row.
     */
    private void addStorageFilterButton(int x, int y, String icon, boolean selected, ItemFilterCategory filter) {
        StoragePane parent = this;
        BufferedImage filterIcon = ImageBank.instance.getImageUIScaledAlias(icon);
        ICommand action = () -> {
            parent.storageItems.setFilter(filter);
            for (InventoryFilterButton button : storageFilterButtons) {
                button.isSelected = false;
            }
        };

        InventoryFilterButton filterButton = new InventoryFilterButton(x, y, selected, filterIcon, action, false);

        childItems.add(filterButton);
        storageFilterButtons.add(filterButton);
    }

    /**
     * Wraps the player's unequipped items and the given container stacks in two StoragePaneItems
     * lists that share sortTypes. Each list sits inside its area with a small padding on every
     * side.
     */
    private void addPlayerAndStorageInventory(ArrayList<ItemStack> storageItems) {
        PlayerInventory playerInventoryData = service.playerInventory;
        ArrayList<ItemStack> playerInventory = playerInventoryData.streamUnequippedItems(false)
                .map(item -> {
                    // The favorite flag is read from the inventory entry and written onto its
                    // stack, which is what the list displays.
                    ItemStack itemStack = item.itemStack;
                    itemStack.isFavorite = item.isFavorite;
                    return itemStack;
                })
                .collect(Utils.toArrayList());

        int padding = DefinedUIConstants.getScaledContentAreaSmallPadding();
        playerItems = new StoragePaneItems(service, playerInventory, false,
                shape.x + playerArea.x + padding,
                shape.y + playerArea.y + padding,
                playerArea.width - padding * 2,
                playerArea.height - padding * 2,
                sortTypes);

        childItems.add(playerItems);
        this.storageItems = new StoragePaneItems(service, storageItems, true,
                shape.x + storageArea.x + padding,
                shape.y + storageArea.y + padding,
                storageArea.width - padding * 2,
                storageArea.height - padding * 2,
                sortTypes);
        childItems.add(this.storageItems);

        // The pane starts with no recorded amounts, so accept() uses the current amount of any
        // stack that was never shifted.
        itemModificationMap.clear();
    }

    /**
     * Bottom-right button, inset by the panel padding, whose label includes the key bound to
     * uiPrimary; clicking it calls close().
     */
    private void addCloseButton() {
        String text = service.keyBindings.printKey(GameContextService.L("Close"), "uiPrimary");
        int buttonWidth = Utils.uiScale(90);
        int buttonHeight = Utils.uiScale(34);
        int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();

        ComplexButton closeButton = new ComplexButton(
                service,
                shape.x + shape.width - panelPadding - buttonWidth,
                shape.y + shape.height - panelPadding - buttonHeight,
                buttonWidth,
                text,
                () -> this.close()
        );
        GuiUtils.styleStandardButton(closeButton, buttonWidth, buttonHeight);
        childItems.add(closeButton);
    }

    @Override
    public void resize() {
        super.center(service);
    }

    /**
     * Pairs each stack now in the right column with its recorded amount from itemModificationMap,
     * or with its current amount if none was recorded. Stacks moved to storage are not in the map
     * it hands over.
     */
    public void accept() {
        PlayerInventory playerInventory = service.playerInventory;

        HashMap<ItemStack, Integer> playerItemMap = new HashMap<>();
        for (ItemStack item : playerItems.items) {
            Integer amount = itemModificationMap.getOrDefault(item, item.amount);
            playerItemMap.put(item, amount);
        }

        playerInventory.swapInventoryUnequippedOnly(playerItemMap);
    }

    @Override
    public void update(double delta) {
        // Moves the fade value on by the frame delta; _draw draws the fade before the pane image.
        fade = GuiUtils.updateFade(fade, delta);
    }

    @Override
    protected void _draw(Graphics2D g) {
        GuiUtils.drawFade(g, service, fade);

        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }

        drawTitles(g);
    }

    /**
     * Runs every frame instead of being baked into the image, so the weight text always shows the
     * latest refreshWeights() result. Column titles sit 47 scaled units above each column, over
     * the filter strip. The weight text is centered in a 76-unit strip at the player column's
     * right edge.
     */
    private void drawTitles(Graphics2D g) {
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));

        int yOffset = Utils.uiScale(47);
        int xOffset = Utils.uiScale(4);
        int xAt = shape.x;
        int yAt = shape.y;

        g.drawString(GameContextService.L(storageName), xAt + storageArea.x + xOffset, yAt + storageArea.y - yOffset);
        g.drawString(service.playerName, xAt + playerArea.x + xOffset, yAt + playerArea.y - yOffset);

        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        String playerWeight = StringUtils.friendlyDisplay(this.playerWeight) + " / " + StringUtils.friendlyDisplay(maxPlayerWeight);
        int weightBarWidth = Utils.uiScale(76);
        GraphicsUtility.drawCenteredString(g, playerWeight,
                xAt + playerArea.x + playerArea.width - weightBarWidth,
                yAt + playerArea.y - Utils.uiScale(15), weightBarWidth);
    }

    /**
     * Moves units from the left (storage) column to the right (player) column.
     */
    public void takeItem(ItemStack item, int amount) {
        shiftItem(storageItems.items,
                playerItems.items, item, amount);
    }

    /**
     * Moves units from the right (player) column to the left (storage) column.
     */
    public void storeItem(ItemStack item, int amount) {
        shiftItem(playerItems.items,
                storageItems.items, item, amount);
    }

    /**
     * Moves up to shiftAmount units of item from one list to the other. It tells the two lists
     * apart by comparing references with playerItems.items, and that comparison decides when
     * itemModificationMap entries are recorded.
     */
    public void shiftItem(
            ArrayList<ItemStack> sourceInventory,
            ArrayList<ItemStack> destinationInventory,
            ItemStack item,
            int shiftAmount) {
        NotificationService notificationService = service.notificationService;
        // A stack that is being studied is refused in either direction, and nothing is changed.
        if (item.studyAmount > 0) {
            notificationService.notifyInvalidAction(GameContextService.L("Cannot store a book while you are studying it."));
            return;
        }

        int amount;
        // Requests larger than the stack are clamped: asking for 5 from a stack of 3 moves 3 and
        // logs a warning.
        if (item.amount >= shiftAmount) {
            amount = shiftAmount;
        } else {
            amount = item.amount;
            Logger.warning("Trying to shift more items than present (" + shiftAmount + "/" + item.amount + ").");
        }

        // Records the player stack's amount before it shrinks; an entry that already exists is
        // kept.
        if (playerItems.items == sourceInventory) {
            itemModificationMap.computeIfAbsent(item, i -> i.amount);
        }

        // An item that cannot stack moves as the same object, whatever the amount. If it lands on
        // the player side with no entry yet, it is recorded as 0.
        if (!item.itemData.canStack) {
            sourceInventory.remove(item);
            destinationInventory.add(item);

            if (playerItems.items == destinationInventory) {
                itemModificationMap.computeIfAbsent(item, i -> 0);
            }

            refreshWeights();
            redrawItems();
            return;
        }

        // Moving the whole stack removes it from the source; otherwise the source keeps the rest,
        // so shifting 4 of 10 leaves 6.
        if (amount >= item.amount) {
            sourceInventory.remove(item);
        } else {
            item.amount -= amount;
        }

        // The moved units merge into the first destination stack that isMergeable with the source
        // stack, whose amount may already have been reduced.
        ItemStack matchingItem = destinationInventory.stream()
                .filter(x -> x.isMergeable(item))
                .findFirst().orElse(null);
        if (matchingItem == null) {
            // With no match, a new stack of the moved amount is added, such as copy(4) in the
            // example above. When the whole stack was moved, the destination receives this copy
            // rather than the removed object.
            ItemStack cloned = item.copy(amount);
            if (playerItems.items == destinationInventory) {
                itemModificationMap.computeIfAbsent(cloned, i -> 0);
            }
            destinationInventory.add(cloned);
        } else {
            // Records the target's amount before the merge adds to it.
            if (playerItems.items == destinationInventory) {
                itemModificationMap.computeIfAbsent(matchingItem, i -> i.amount);
            }
            matchingItem.amount += amount;

            // A favorite source stack makes the merged stack a favorite; this code never clears
            // the flag.
            if (item.isFavorite) {
                matchingItem.isFavorite = true;
            }
        }

        refreshWeights();
        redrawItems();
    }

    private void redrawItems() {
        // Both lists are queued for redraw under fixed keys, one per column.
        RedrawQueue.add("StoragePlayer", playerItems);
        RedrawQueue.add("StorageKeeper", storageItems);
    }

    @Override
    public @NotNull List<@NotNull KeyboardNavigable> getKeyboardItems() {
        // Consolidate all items into the order: left, right
        ArrayList<ItemButton<?>> itemButtons = new ArrayList<>();
        itemButtons.addAll(storageItems.itemButtons);
        itemButtons.addAll(playerItems.itemButtons);

        // The result is a read-only view of a new list that is rebuilt from the current buttons on
        // every call.
        return Collections.unmodifiableList(itemButtons);
    }

    @Override
    public void keyboardNavigableHasBeenSelected(@NotNull KeyboardNavigable keyboardNavigable) {
        // Asks whichever column holds the newly selected button to scroll to it.
        if (keyboardNavigable instanceof ItemButton<?> itemButton) {
            if (storageItems.itemButtons.contains(itemButton)) {
                storageItems.ensureScrolledTo(itemButton);
            }
            if (playerItems.itemButtons.contains(itemButton)) {
                playerItems.ensureScrolledTo(itemButton);
            }
        }
    }
}
