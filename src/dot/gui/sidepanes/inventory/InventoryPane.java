/*
 * Builds and maintains the right-hand inventory side pane: a filterable item list with weight and
 * sort widgets at the top, and an equipment ragdoll with one slot per equip type below it. Layout
 * is recomputed from the screen size in a fixed order: size, then position, then child controls,
 * then the cached background image. Child controls are positioned in absolute screen coordinates,
 * while the background is drawn once into an off-screen image at pane-relative coordinates and
 * blitted in _draw. Game events subscribed in the constructor route through
 * InventoryPaneInteraction back into this pane, and redraw rebuilds the equipment slots from the
 * current PlayerInventory.
 */
package dot.gui.sidepanes.inventory;

import dot.GameContextService;
import dot.combat.events.PlayerPoisonClearedEvent;
import dot.controls.KeyBindings;
import dot.data.ImageBank;
import dot.data.abilities.PlayerAbilities;
import dot.data.enchantments.events.EnchantmentLearnedEvent;
import dot.data.events.PlayerReadsUnreadBookEvent;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemFilterCategory;
import dot.data.items.ItemStack;
import dot.events.InventoryItemIdentifiedEvent;
import dot.events.InventoryItemRemovedEvent;
import dot.events.InventoryLeftClickItemEvent;
import dot.events.InventoryRightClickItemEvent;
import dot.events.ItemFavoriteStateChangeEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerAcceptTradeEvent;
import dot.events.PlayerDroppedItemEvent;
import dot.events.PlayerInputFavoriteItemEvent;
import dot.events.PlayerInputSortChangedEvent;
import dot.events.PlayerStudyCancelEvent;
import dot.events.PlayerStudyStartEvent;
import dot.gui.UxSidePane;
import dot.gui.controls.textcontrol.BasicTooltipAreaControl;
import dot.gui.inventory.ItemButton;
import dot.gui.inventory.ItemSlot;
import dot.interaction.attack.PlayerAttackAnimationCompleteEvent;
import dot.interaction.bolster.events.PlayerBolsteredItemEvent;
import dot.interaction.enchantments.events.PlayerItemDechantedEvent;
import dot.interaction.enchantments.events.PlayerItemEnchantedEvent;
import dot.interaction.events.AlternativeItemRemovedEvent;
import dot.interaction.events.ItemDamagedEvent;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.events.ItemPickedUpEvent;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.events.PlayerInputDropItemEvent;
import dot.interaction.repair.events.PlayerRepairedItemEvent;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;
import dot.items.events.PlayerPoisonAppliedEvent;
import dot.render.RedrawQueue;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import modules.core.events.PlayerItemCursedEvent;

/**
 * Side pane that owns the inventory list, filter buttons and equipment slots, and reacts to screen
 * size and UI scale changes.
 */
public class InventoryPane extends UxSidePane implements ScreenSizeDependent, Redrawable, UxScalingElement {

    /**
     * Replaced by refreshControls on every layout pass; its shape.height drives where the
     * equipment section and background titles are placed.
     */
    private InventoryPaneItems inventoryPaneItems;
    /**
     * Pre-rendered background; stays null until the first refreshBackgroundImage, and _draw skips
     * drawing it while null.
     */
    private BufferedImage image;
    protected ScreenInfo screenInfo;
    protected GameContextService service;
    /**
     * Satchel tier (0 none, 1 basic, 2 advanced) that the current background image was drawn for;
     * written only by refreshBackgroundImage.
     */
    private int cachedSlotId;
    /**
     * Rebuilt by refreshControls, so its buttons belong to the latest layout pass; each button's
     * click handler iterates this field.
     */
    public ArrayList<InventoryFilterButton> filterButtons;
    /**
     * Slot of the equipped main-hand item, or null when the main hand is empty, because
     * addEquipmentSlot returns null for empty slots.
     */
    private ItemSlot mainHandItem;
    /**
     * Sort options offered to the player, in display order: Favorite, Type, Name, Weight.
     */
    public static final ArrayList<PlayerInventorySortType> selectableSortTypes = new ArrayList<PlayerInventorySortType>(List.of(PlayerInventorySortType.Favorite, PlayerInventorySortType.Type, PlayerInventorySortType.Name, PlayerInventorySortType.Weight));


    public InventoryPane(ScreenInfo info, GameContextService service) {
        // The 352x400 rectangle is only a starting shape; refreshSize and refreshPosition
        // overwrite width, height and x immediately.
        super(new Rectangle(0,0,352,400));

        this.screenInfo = info;
        this.service = service;

        // Order matters: controls are placed from shape, and the background reads
        // inventoryPaneItems.shape.height, so calling refreshBackgroundImage before
        // refreshControls would fail on a null inventoryPaneItems.
        refreshSize();
        refreshPosition();
        refreshControls();
        refreshBackgroundImage();
        // Subscribed only here, not in resize or resetScale, so relayouts do not register the
        // handlers a second time.
        addEventHandlers();
    }

    @Override
    public void resetScale() {
        // Same sequence as resize; the full rebuild is needed because every offset goes through
        // Utils.uiScale.
        refreshSize();
        refreshPosition();
        refreshControls();
        refreshBackgroundImage();
        refreshInventoryPaneHeight();
    }

    @Override
    public void resize() {
        refreshSize();
        refreshPosition();
        refreshControls();
        refreshBackgroundImage();
        refreshInventoryPaneHeight();
    }

    @Override
    public void redraw() {
        // The background is rebuilt only when the satchel tier changed, since the satchel overlay
        // is baked into the image; item sockets are rebuilt on every call.
        if (slotsChanged()) {
            refreshBackgroundImage();
        }
        refreshInventoryPaneHeight();
        refreshItemSockets();
    }

    /**
     * True when the unlocked satchel ability tier differs from the tier the background was last
     * drawn with.
     */
    private boolean slotsChanged() {
        int current = getSatchelSlotTypeId();
        if (current != cachedSlotId) {
            return true;
        }
        return false;
    }

    private int getSatchelSlotTypeId() {
        PlayerAbilities playerAbilities = service.playerAbilities;
        int type = 0;
        // Advanced is checked first, so a player with both abilities gets tier 2.
        if (playerAbilities.isAbilityUnlocked("advanced_satchels")) {
            type = 2;
        }
        else if (playerAbilities.isAbilityUnlocked("basic_satchels")) {
            type = 1;
        }
        return type;
    }

    private void refreshPosition() {

        // Keeps the pane flush with the right screen edge, for example a 1920-wide screen and a
        // 352-wide pane give x = 1568; y is left unchanged.
        int x = screenInfo.getScreenWidth() - shape.width;
        int y = shape.y;

        this.move(x, y);
    }

    private void refreshSize() {

        shape.width = Utils.uiScale(352);

        int height = UxSidePane.getSidePaneHeight(screenInfo);
        // Clamps the height to at least 100 pixels so very short screens still leave the pane a
        // usable height.
        if (height < 100)
            height = 100;
        shape.height = height;
    }

    private void refreshControls() {

        // Clearing removes every child, including filter buttons and item slots, so each call
        // rebuilds the whole control tree from scratch.
        childItems.clear();

        int itemPaneMargin = Utils.uiScale(20);

        int filterPaneHeight = 35;

        // Items
        inventoryPaneItems = new InventoryPaneItems(service, shape.x + itemPaneMargin, shape.y + Utils.uiScale(50 + filterPaneHeight + 17), shape.width - (2  * itemPaneMargin), Utils.uiScale(260));
        childItems.add(inventoryPaneItems);

        // Weight
        InventoryPaneWeight weight = new InventoryPaneWeight(service, service.gameStateManager, shape.x + Utils.uiScale(256), shape.y + Utils.uiScale(65));
        childItems.add(weight);

        // Sort by
        InventoryPaneSort sort = new InventoryPaneSort(service, service.gameStateManager, shape.x + Utils.uiScale(230), shape.y + Utils.uiScale(83));
        childItems.add(sort);

        // Filter
        filterButtons = new ArrayList<>();

        // Seven buttons are laid out left to right, one step of uiScale(28) apart; with scale
        // unchanged they sit at x+0, 28, 56 … 168.
        int x = shape.x + Utils.uiScale(24);
        int y = shape.y + Utils.uiScale(70);
        int filterButtonStep = Utils.uiScale(28);
        addFilterButton(x, y, "inventory_all", ItemFilterCategory.All);
        addFilterButton(x += filterButtonStep, y, "inventory_weapon", ItemFilterCategory.Weapons);
        addFilterButton(x += filterButtonStep, y, "inventory_armor", ItemFilterCategory.Equipment);
        addFilterButton(x += filterButtonStep, y, "inventory_consumable", ItemFilterCategory.Consumables);
        addFilterButton(x += filterButtonStep, y, "inventory_material", ItemFilterCategory.Materials);
        addFilterButton(x += filterButtonStep, y, "inventory_scroll", ItemFilterCategory.Scroll);
        addFilterButton(x += filterButtonStep, y, "inventory_loot", ItemFilterCategory.Loot);

        // Height must be settled before refreshItemSockets, which places the ragdoll slots under
        // the item list.
        refreshInventoryPaneHeight();

        refreshItemSockets();
    }

    /**
     * Splits the pane height between the item list and the equipment section. With uiScale leaving
     * values unchanged and a height of 800: remaining 400, preferred 240, equipment would get 560
     * > 500, so the list becomes 300. At a height of 600: preferred 120, equipment 480 is not over
     * the max, and the list is raised to the 225 minimum.
     */
    private void refreshInventoryPaneHeight() {
        int maxEquipmentHeight = Utils.uiScale(500);
        int minEquipmentHeight = Utils.uiScale(400);
        int minInventoryHeight = Utils.uiScale(225);
        double inventoryHeightRatio = 0.6;

        int remainingHeight = shape.height - minEquipmentHeight;
        int preferredHeight = (int) Math.round(remainingHeight * inventoryHeightRatio);

        int equipmentRemainder =  shape.height - preferredHeight;
        if (equipmentRemainder > maxEquipmentHeight) {
            // there's a lot of space left over, so equipment can hit its max height and inventory can extend.
            preferredHeight = shape.height - maxEquipmentHeight;
        }

        // Guards calls made before refreshControls has created the item list.
        if (inventoryPaneItems != null) {
            inventoryPaneItems.shape.height = Math.max(minInventoryHeight, preferredHeight);
        }
    }

    /**
     * Refreshes the item list and then rebuilds every equipment slot from the player's current
     * equipment, so any equip, unequip or item change shows up after one call.
     */
    public void refreshItemSockets() {
        KeyBindings keyBindings = service.keyBindings;

        inventoryPaneItems.refresh();

        // Iterates a clone so removing children from the live list during the loop does not
        // disturb the iteration; only slot, placeholder and tooltip children are dropped, so
        // filter buttons, weight, sort and the item list survive.
        CopyOnWriteArrayList<UxElement> childItems = (CopyOnWriteArrayList<UxElement>) this.childItems.clone();
        for(UxElement childItem : childItems) {
            if (childItem instanceof ItemSlot) {
                childItem.setVisible(false);
                this.childItems.remove(childItem);
            }
            if (childItem instanceof InventoryPanePlaceholderItem) {
                childItem.setVisible(false);
                this.childItems.remove(childItem);
            }
            if (childItem instanceof BasicTooltipAreaControl) {
                childItem.setVisible(false);
                this.childItems.remove(childItem);
            }
        }

        int x = shape.x;

        BufferedImage ragdoll = ImageBank.instance.getImageUIScaled("ui_ragdoll" );
        // Starts the ragdoll below the item list plus the title band, then centres it in the
        // leftover height; for example a leftover of 333 and a 300-high ragdoll add half of 33.
        int ragdollTop = inventoryPaneItems.shape.height + Utils.uiScale(138 + 29);
        int difference = shape.height - ragdollTop;
        int addAmount = Utils.half(difference - ragdoll.getHeight());
        int y = ragdollTop + addAmount;

        int xAt, yAt;
        xAt = x + Utils.uiScale(206);
        yAt = y + Utils.uiScale(2);
        int uiScale33 = Utils.uiScale(33);
        // Necklace and the two ring slots sit in a row uiScale(33) apart above the ragdoll.
        addTinyEquipmentSlot(EquipType.Necklace, xAt, yAt, LocalizableText.T("Necklace"), LocalizableText.T("When a necklace item is equipped it will appear here."));
        xAt += uiScale33;
        addTinyEquipmentSlot(EquipType.Ring, xAt, yAt, LocalizableText.T("Ring"), LocalizableText.T("When a ring item is equipped it will appear here. Up to two rings can be equipped at\nonce.\n"));
        xAt += uiScale33;
        addTinyEquipmentSlot(EquipType.Ring2, xAt, yAt, LocalizableText.T("Ring"), LocalizableText.T("When a ring item is equipped it will appear here. Up to two rings can be equipped at\nonce.\n"));
        xAt = x + Utils.uiScale(138);
        yAt = y + Utils.uiScale(-2);
        int uiScale66 = Utils.uiScale(66);
        // Head, chest, legs and boots form a column uiScale(66) apart down the ragdoll's centre.
        addEquipmentSlot(EquipType.Head, xAt , yAt, false, false, LocalizableText.T("Head"), LocalizableText.T("When a head item is equipped it will appear here."));
        yAt += uiScale66;
        addEquipmentSlot(EquipType.Chest, xAt , yAt, false, false, LocalizableText.T("Chest"), LocalizableText.T("When a chest item is equipped it will appear here."));
        yAt += uiScale66;
        addEquipmentSlot(EquipType.Legs, xAt , yAt, false, false, LocalizableText.T("Legs"), LocalizableText.T("When a leg item is equipped it will appear here."));
        yAt += uiScale66;
        addEquipmentSlot(EquipType.Boots, xAt , yAt, false, false, LocalizableText.T("Boots"), LocalizableText.T("When a boots are equipped they will appear here."));

        xAt = x + Utils.uiScale(174);
        yAt = y + Utils.uiScale(218);
        xAt += uiScale33;
        addTinyEquipmentSlot(EquipType.Satchel, xAt, yAt, LocalizableText.T("Satchel"), LocalizableText.T("When a satchel item is equipped it will appear here."));
        xAt += uiScale33;
        addTinyEquipmentSlot(EquipType.Satchel2, xAt, yAt, LocalizableText.T("Satchel"), LocalizableText.T("When a satchel item is equipped it will appear here."));

        xAt = x + Utils.uiScale(78);
        yAt = y + Utils.uiScale(64);
        // Kept so refreshMainHandItem can redraw just this slot, for example after an attack
        // animation.
        mainHandItem = addEquipmentSlot(EquipType.MainHand, xAt, yAt, false, false, LocalizableText.T("Main Hand"), LocalizableText.T("When a main hand item is equipped it will appear here."));
        yAt += uiScale66;
        addEquipmentSlot(EquipType.Ammo, xAt , yAt, false, false, LocalizableText.T("Ammo"), LocalizableText.T("When ammo is equipped it will appear here."));

        xAt = x + Utils.uiScale(198);
        yAt = y + Utils.uiScale(64);
        addEquipmentSlot(EquipType.OffHand, xAt , yAt, false, false, LocalizableText.T("Off Hand"), LocalizableText.T("When an off hand item is equipped it will appear here."));
        yAt += uiScale66;
        addEquipmentSlot(EquipType.Gloves, xAt , yAt, false, false, LocalizableText.T("Gloves"), LocalizableText.T("When gloves are equipped it will appear here."));

        xAt = x + Utils.uiScale(263);
        yAt = y + Utils.uiScale(64);
        // The current key binding is inserted into the alternate-slot tooltips, so the text
        // follows rebinding after the next rebuild.
        String swapText = keyBindings.printKey("swapWeapons");
        // isAlternate makes addEquipmentSlot read the alternative main-hand item instead of the
        // equipped one.
        addEquipmentSlot(EquipType.MainHand, xAt, yAt, false, true, LocalizableText.T("Main Hand - Alternate"), LocalizableText.T("Your alternative main hand item. This becomes your equipped item when you swap\n(use %1$s to swap).\n", swapText));
        yAt += uiScale66;
        addEquipmentSlot(EquipType.OffHand, xAt , yAt, false, true, LocalizableText.T("Off Hand - Alternate"), LocalizableText.T("Your alternative off hand item. This becomes your equipped item when you swap\n(use %1$s to swap).\n", swapText));
    }

    private void addEventHandlers() {

        // The same list is captured by the close hook, so closing unsubscribes exactly the
        // references subscribed here.
        ArrayList<EventReference> eventListeners = new ArrayList<EventReference>();
        // Each handler is built with this pane, so the event logic in InventoryPaneInteraction can
        // call back into its refresh methods.
        eventListeners.add(new EventReference(PlayerConsumedItemEvent.class, InventoryPaneInteraction.itemConsumed(this)));
        eventListeners.add(new EventReference(PlayerDroppedItemEvent.class, InventoryPaneInteraction.itemDropped(this)));
        eventListeners.add(new EventReference(ItemEquipEvent.class, InventoryPaneInteraction.itemEquip(this)));
        eventListeners.add(new EventReference(ItemUnequipEvent.class, InventoryPaneInteraction.itemUnequip(this)));
        eventListeners.add(new EventReference(ItemPickedUpEvent.class, InventoryPaneInteraction.itemPickedUp(this)));
        eventListeners.add(new EventReference(PlayerPoisonAppliedEvent.class, InventoryPaneInteraction.poisonApplied(this)));
        eventListeners.add(new EventReference(PlayerPoisonClearedEvent.class, InventoryPaneInteraction.poisonCleared(this)));
        eventListeners.add(new EventReference(AlternativeItemRemovedEvent.class, InventoryPaneInteraction.alternativeItemRemoved(this)));
        eventListeners.add(new EventReference(InventoryItemIdentifiedEvent.class, InventoryPaneInteraction.inventoryItemIdentified(this)));
        eventListeners.add(new EventReference(InventoryItemRemovedEvent.class, InventoryPaneInteraction.inventoryItemRemovedEvent(this)));
        eventListeners.add(new EventReference(PlayerReadsUnreadBookEvent.class, InventoryPaneInteraction.playerReadsUnreadBook(this)));
        eventListeners.add(new EventReference(ItemDamagedEvent.class, InventoryPaneInteraction.itemDamagedEvent(this)));
        eventListeners.add(new EventReference(PlayerAttackAnimationCompleteEvent.class, InventoryPaneInteraction.redrawEquippedWeapon(this)));
        eventListeners.add(new EventReference(PlayerRepairedItemEvent.class, InventoryPaneInteraction.playerRepairedItem(this)));
        eventListeners.add(new EventReference(PlayerAcceptTradeEvent.class, InventoryPaneInteraction.playerAcceptTradeEvent(this)));
        eventListeners.add(new EventReference(PlayerBolsteredItemEvent.class, InventoryPaneInteraction.playerBolsteredItem(this)));
        eventListeners.add(new EventReference(PlayerInputSortChangedEvent.class, InventoryPaneInteraction.playerInputSortChanged(this)));
        eventListeners.add(new EventReference(ItemFavoriteStateChangeEvent.class, InventoryPaneInteraction.itemFavoriteStateChange(this)));
        eventListeners.add(new EventReference(PlayerInputFavoriteItemEvent.class, InventoryPaneInteraction.playerInputFavoriteItem(this)));
        eventListeners.add(new EventReference(PlayerItemCursedEvent.class, InventoryPaneInteraction.playerItemCursedEvent(this)));
        eventListeners.add(new EventReference(PlayerAbilityLearnedEvent.class, InventoryPaneInteraction.playerAbilityLearned(this)));
        eventListeners.add(new EventReference(PlayerStudyStartEvent.class, InventoryPaneInteraction.playerStudyStart(this)));
        eventListeners.add(new EventReference(PlayerStudyCancelEvent.class, InventoryPaneInteraction.playerStudyCancel(this)));
        eventListeners.add(new EventReference(PlayerItemEnchantedEvent.class, InventoryPaneInteraction.playerItemEnchanted(this)));
        eventListeners.add(new EventReference(PlayerItemDechantedEvent.class, InventoryPaneInteraction.playerItemDechanted(this)));
        eventListeners.add(new EventReference(EnchantmentLearnedEvent.class, InventoryPaneInteraction.enchantmentLearned(this)));

        for(EventReference eventListener : eventListeners) {
            eventListener.subscribe();
        }

        // Unsubscribes on close so handlers stop calling back into a closed pane.
        onCloseExtend(() -> {
            for(EventReference eventListener : eventListeners) {
                eventListener.unsubscribe();
            }
        });
    }

    /**
     * Renders the static parts of the pane into a new off-screen image and swaps it in only at the
     * end. Coordinates here are relative to the image's top-left corner, unlike the child
     * controls, which use absolute screen positions.
     */
    private void refreshBackgroundImage() {

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);

        Graphics2D g = newImage.createGraphics();

        GraphicsUtility.setRenderingTips(g);

        redrawBackground = true;
        // The framed background extends down to just below the item list, which is why this
        // depends on the current list height.
        drawPaneBackgroundWithSubtitle(g, 0, 0, inventoryPaneItems.shape.height + Utils.uiScale(103));

        drawTitle(g, GameContextService.L("Inventory"), 0, Utils.uiScale(48));

        int yAt = inventoryPaneItems.shape.height + Utils.uiScale(138);
        drawTitle(g, GameContextService.L("Equipment"), 0, yAt);

        BufferedImage ragdoll = ImageBank.instance.getImageUIScaled("ui_ragdoll" );
        // Same centring as refreshItemSockets, but measured from the title position without the
        // extra uiScale(29) used there.
        int ragdollTop = inventoryPaneItems.shape.height + Utils.uiScale(138);
        int difference = shape.height - ragdollTop;
        int addAmount = Utils.half(difference - ragdoll.getHeight());
        yAt += addAmount;
        g.drawImage(ragdoll, Utils.uiScale(65), yAt, null);

        int xAt = Utils.uiScale(199);
        yAt += Utils.uiScale(225);
        // Recording the tier here, together with drawing its overlay, keeps slotsChanged in step
        // with what the image actually shows.
        cachedSlotId = getSatchelSlotTypeId();
        if (cachedSlotId == 2) {
            BufferedImage satchel = ImageBank.instance.getImageUIScaled("ui_ragdoll_satchel2");
            g.drawImage(satchel, xAt, yAt, null);
        }
        else if (cachedSlotId == 1) {
            BufferedImage satchel = ImageBank.instance.getImageUIScaled("ui_ragdoll_satchel1");
            g.drawImage(satchel, xAt, yAt, null);
        }

        BufferedImage filterBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_filterbar_01");
        g.drawImage(filterBackground, Utils.uiScale(21), Utils.uiScale(67), null);

        BufferedImage weightBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_weightbar_01");
        g.drawImage(weightBackground, Utils.uiScale(256), Utils.uiScale(65), null);

        BufferedImage arrowBackground = ImageBank.instance.getImageUIScaledAlias("ui_inventory_sort_arrow");
        g.drawImage(arrowBackground, Utils.uiScale(231), Utils.uiScale(84), null);

        g.dispose();

        this.image = newImage;
    }

    /**
     * Creates one filter toggle. It starts selected when its category name matches
     * service.inventoryFilter case-insensitively; a null stored filter leaves every button
     * unselected.
     */
    private void addFilterButton(int x, int y, String icon, ItemFilterCategory filter) {
        InventoryPane parent = this;
        boolean selected = false;
        if (service.inventoryFilter != null) {
            if (filter.toString().toUpperCase().equals(service.inventoryFilter.toUpperCase())) {
                selected = true;
            }
        }
        BufferedImage aliasedImage = Utils.uiScaleAlias(ImageBank.instance.getImage(icon));
        InventoryFilterButton filterButton = new InventoryFilterButton(x, y, selected, aliasedImage, () -> {
            // Storing the category name in the service lets the next refreshControls re-select the
            // matching button.
            service.inventoryFilter = filter.toString();
            parent.inventoryPaneItems.setFilter(filter);
            // Clears the selected flag on every button in the current filterButtons list.
            for(InventoryFilterButton button : filterButtons ) {
                button.isSelected = false;
            }
        }, false);
        childItems.add(filterButton);
        filterButtons.add(filterButton);
    }

    @Override
    public void setVisible(boolean value) {

        // Redraws when shown so equipment and background reflect changes made while the pane was
        // hidden.
        super.setVisible(value);

        if (value == true)
            redraw();
    }

    /**
     * Redraws only the main-hand slot; it does nothing while the main hand is empty.
     */
    public void refreshMainHandItem() {

        if (mainHandItem == null)
            return;

        mainHandItem.redraw();
    }

    /**
     * Adds a small 28-pixel slot. An empty slot becomes only a tooltip area explaining what goes
     * there; otherwise an ItemSlot whose clicks fire inventory click events.
     */
    private UxConcreteElement addTinyEquipmentSlot(EquipType equipType, int x, int y, LocalizableText tooltipTitle, LocalizableText tooltipText) {

        InventoryItem item = service.playerInventory.getEquipment(equipType);
        if (item == null) {
            BasicTooltipAreaControl toolTip = new BasicTooltipAreaControl(service, x, y, Utils.uiScale(28), Utils.uiScale(28), tooltipTitle, tooltipText);
            childItems.add(toolTip);
            return toolTip;
        }

        ItemSlot itemGui;
        InventoryItem finalItem = item;
        InventoryPane parent = this;
        itemGui = new ItemSlot(service, x, y, false, true, item.itemStack, item,
                () -> EventBus.fire(new InventoryRightClickItemEvent(finalItem)),
                () -> EventBus.fire(new InventoryLeftClickItemEvent(finalItem)));

        // The modified click fires a drop request for the whole stack amount.
        itemGui.modifiedClickAction = () -> EventBus.fire(new PlayerInputDropItemEvent(finalItem, finalItem.itemStack.amount));

        childItems.add(itemGui);

        return itemGui;
    }

    /**
     * Adds a 40-pixel slot, or an alternate weapon slot when isAlternate is set. Only MainHand and
     * OffHand have alternates; any other type with isAlternate leaves the item null and yields a
     * tooltip. Returns null for an empty slot.
     */
    private ItemSlot addEquipmentSlot(EquipType equipType, int x, int y, boolean isLarge, boolean isAlternate, LocalizableText tooltipTitle, LocalizableText tooltipText) {

        InventoryItem item = null;

        if (isAlternate) {
            PlayerInventory playerInventory = service.playerInventory;
            if (equipType == EquipType.MainHand) {
                item = playerInventory.alternativeMainHand;
            }
            else if (equipType == EquipType.OffHand) {
                item = playerInventory.alternativeOffHand;
            }
        }
        else {
            item = service.playerInventory.getEquipment(equipType);
        }


        if (item == null) {
            BasicTooltipAreaControl toolTip = new BasicTooltipAreaControl(service, x, y, Utils.uiScale(40), Utils.uiScale(40), tooltipTitle, tooltipText);
            if (isLarge)
                toolTip.shape.height =Utils.uiScale(55);
            childItems.add(toolTip);
            return null;
        }

        ItemSlot itemGui;
        InventoryItem finalItem = item;
        InventoryPane parent = this;
        // Unlike tiny slots, size here follows isLarge; the clicked item is captured in finalItem
        // for the event callbacks.
        itemGui = new ItemSlot(service, x, y, isLarge, false, item.itemStack, item,
                () -> EventBus.fire(new InventoryRightClickItemEvent(finalItem)),
                () -> EventBus.fire(new InventoryLeftClickItemEvent(finalItem)));

        itemGui.modifiedClickAction = () -> EventBus.fire(new PlayerInputDropItemEvent(finalItem, finalItem.itemStack.amount));

        childItems.add(itemGui);

        return itemGui;
    }

    @Override
    protected void _draw(Graphics2D g) {

        // The cached background is drawn at the pane's screen position, since it was rendered at
        // origin 0,0.
        if (image != null)
            g.drawImage(image, shape.x, shape.y, null);

        PlayerInventory inventory = service.playerInventory;
        // The graphics colour is switched to red when the player is encumbered, otherwise to
        // white.
        if (inventory.isEncumbered()) {
            g.setColor(Color.red);
        }
        else {
            g.setColor(Color.WHITE);
        }
    }

    /**
     * Toggles the favorite flag of the first list button under the mouse and queues a redraw under
     * the "Inventory" key. It returns after the first hovered button even when that button holds
     * no inventory item.
     */
    public void favoriteItem() {
            for (ItemButton<ItemStack> item : inventoryPaneItems.itemButtons) {
                if (item.isMouseInside) {
                    if (item.inventoryItem != null) {
                        item.inventoryItem.isFavorite = !item.inventoryItem.isFavorite;
                        RedrawQueue.add("Inventory", this);
                    }

                    return;
                }
            }
    }
}
