/*
 * Item content for a hotbar slot: it draws the item's large icon with the slot's key binding and
 * darkens it when the inventory holds none of the item. Using it, by trigger or by click, looks up
 * the matching inventory entry and fires a potion-specific consume event for items of type
 * "potion" and a general consume event otherwise. The tooltip is an item tooltip placed above the
 * slot.
 */
package dot.gui.hotbar.hotbarcontent;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.inventory.ItemToolTip;
import dot.interaction.abilities.HotbarService;
import dot.interaction.events.PlayerInputConsumeItemEvent;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import modules.skills.events.PlayerInputConsumePotionEvent;

public class ItemHotbarIconContent extends HotbarIconContent {

    private final GameContextService service;
    public ItemData item;
    /**
     * Only the base icon is cached; the overlays are painted fresh on every draw from current
     * inventory and hover state.
     */
    private BufferedImage cachedIcon;

    public ItemHotbarIconContent(GameContextService service, ItemData item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public void trigger() {

        // The matching inventory entry is passed along with the item so listeners can act on that
        // entry.
        InventoryItem matching = service.playerInventory.getInventoryItem(item);

        if (item.isType("potion")) {

            EventBus.fire(new PlayerInputConsumePotionEvent(item, matching));
        } else {
            EventBus.fire(new PlayerInputConsumeItemEvent(item, matching));
        }
    }

    @Override
    public void showToolTip(HotbarIcon hotbarIcon, int mouse_x, int mouse_y, boolean closeOnMoseOutside) {

        // The tooltip gets the item wrapped in a stack with a count of 0.
        ItemToolTip toolTip = new ItemToolTip(mouse_x, mouse_y, new ItemStack(item, 0), service, true, true);

        service.toolTipPositionService.placeTop(toolTip, hotbarIcon);

        GuiManager.Instance.setTooltip(hotbarIcon, toolTip, closeOnMoseOutside);
    }

    @Override
    public void _overrideDraw(HotbarIcon icon, Graphics2D g, int offsetX, int offsetY) {
        drawShared(icon, g, icon.shape.x - offsetX, icon.shape.y - offsetY);
    }

    @Override
    public void draw(HotbarIcon icon, Graphics2D g) {
        drawShared(icon, g, icon.shape.x, icon.shape.y);
    }

    public void drawShared(HotbarIcon icon, Graphics2D g, int x, int y) {

        ItemInteractionService itemInteractionService = service.itemInteractionService;

        if (this.cachedIcon == null) {
            // Fetched once at size argument 1 and reused on every later draw.
            BufferedImage iconLarge = itemInteractionService.getIconLarge(item, 1);
            this.cachedIcon = iconLarge;
        }

        int borderThinkness = Utils.uiScale(1);
        Rectangle shape = icon.shape;

        x += borderThinkness;
        y += borderThinkness;

        // Overlays cover the shape minus one border per side, matching the inset drawing position.
        int width = shape.width - borderThinkness * 2;
        int height = shape.height - borderThinkness * 2;

        g.drawImage(cachedIcon, x, y, null);

        GraphicsUtility.drawIconKeyBinding(icon, g);
        
        boolean drawDisableOverlay = drawDisableOverlay();
        if (drawDisableOverlay) {

            g.setColor(new Color(0f, 0f, 0f, 0.45f));
            g.fillRect(x, y, width, height);
        }

        boolean drawHover = !drawDisableOverlay && icon.isMouseInside && GuiManager.Instance.dragElement != icon;
        if (drawHover) {
            g.setColor(new Color(0f, 0f, 0f, 0.17f));
            g.fillRect(x, y, width, height);
        }

    }

    /**
     * Darkens the icon unless the inventory holds at least one of the item.
     */
    private boolean drawDisableOverlay() {

        if (service.playerInventory.hasItem(item, 1)) {
            return false;
        }

        return true;
    }

    @Override
    public void mouseRightFirstPressed(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
    }

    @Override
    public boolean mouseFirstPressed(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {

        HotbarService hotbarService = service.hotbarService;
        if (hotbarService.isPickingAbilities()) {
            return false;
        }

        InventoryItem matching = service.playerInventory.getInventoryItem(item);

        if (item.isType("potion")) {

            EventBus.fire(new PlayerInputConsumePotionEvent(item, matching));
        } else {
            EventBus.fire(new PlayerInputConsumeItemEvent(item, matching));
        }

        return false;
    }
}
