/*
 * Manages the hover tooltip for one item stack shown by a UI element. On mouse move it builds a
 * new ItemToolTip, unless its previous tooltip is still the active one and the compare key state
 * has not changed. While the compare key is held and a different stack is equipped in the same
 * slot, the tooltip is wrapped in a side-by-side comparison. The result is placed beside the
 * element and registered with GuiManager; mouse exit or closeTooltip clears it. The public fields
 * supply flags and counts that are copied into each new tooltip.
 */
package dot.gui;

import dot.GameContextService;
import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemCompareToolTip;
import dot.gui.inventory.ItemToolTip;
import dot.items.PlayerInventory;

import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyboardInputService;

public class ItemTooltipHandler {

    private final GameContextService service;

    private final UxConcreteElement uiComponent;
    private final ItemStack itemStack;

    public boolean showBottom;

    private UxConcreteElement toolTip;
    public boolean hideWeight;
    public int nearbyStorageCount;
    public int carriedCount;
    private boolean isComparing;

    public ItemTooltipHandler(GameContextService service, UxConcreteElement uiComponent, ItemStack stack) {
        this.service = service;
        this.uiComponent = uiComponent;
        this.itemStack = stack;
        hideWeight = false;
        showBottom = false;
        nearbyStorageCount = 0;
        carriedCount = 0;
    }

    /**
     * Returns false when the current tooltip is kept, and true after a new one is built and shown.
     */
    public boolean _mouseMoved(int x, int y, boolean closeOnMouseOutside) {
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        ToolTipPositionService toolTipPositionService = service.toolTipPositionService;

        boolean isComparingUpdated = keyboardInputService.isPressed("compareItems");

        // Pressing or releasing the compare key forces a rebuild even while the tooltip is active.
        // Otherwise a rebuild happens only if no tooltip exists or another tooltip has taken the
        // active slot.
        if (isComparing != isComparingUpdated) {
            isComparing = isComparingUpdated;
        } else if (toolTip != null && GuiManager.Instance.activeTooltip == toolTip) {
            return false;
        }

        // hasCompareToolTip and addCompareTooltip apply the same four checks: compare key held,
        // the item has an equip type, that slot is occupied, and the equipped stack is not this
        // same stack object.
        boolean hasCompare = hasCompareToolTip();
        ItemToolTip newToolTip = new ItemToolTip(x, y, itemStack, service, hideWeight, hasCompare);
        newToolTip.setStorageCounts(carriedCount, nearbyStorageCount);
        toolTip = addCompareTooltip(newToolTip);

        // showBottom selects the placement order used by ToolTipPositionService; otherwise the
        // tooltip goes to the right or left of the element.
        if (showBottom) {
            toolTipPositionService.placeBottomTopRightLeft(toolTip, uiComponent);
        } else {
            toolTipPositionService.placeRightLeft(toolTip, uiComponent);
        }

        GuiManager.Instance.setTooltip(uiComponent, toolTip, closeOnMouseOutside);
        return true;
    }

    public boolean _mouseMoved(int x, int y) {
        return _mouseMoved(x, y, true);
    }

    private boolean hasCompareToolTip() {
        PlayerInventory playerInventory = service.playerInventory;
        KeyboardInputService keyboardInputService = service.keyboardInputService;

        boolean showCompare = keyboardInputService.isPressed("compareItems");

        if (!showCompare) {
            return false;
        }

        EquipType equipType = itemStack.getEquipType();

        if (equipType == null) {
            return false;
        }

        InventoryItem compareItem = playerInventory.getEquipment(equipType);

        if (compareItem == null) {
            return false;
        }

        if (compareItem.itemStack == itemStack) {
            return false;
        }

        return true;
    }

    private UxConcreteElement addCompareTooltip(ItemToolTip toolTip) {
        PlayerInventory playerInventory = service.playerInventory;
        KeyboardInputService keyboardInputService = service.keyboardInputService;

        boolean showCompare = keyboardInputService.isPressed("compareItems");

        if (!showCompare) {
            return toolTip;
        }

        EquipType equipType = itemStack.getEquipType();

        if (equipType == null) {
            return toolTip;
        }

        InventoryItem compareItem = playerInventory.getEquipment(equipType);

        if (compareItem == null) {
            return toolTip;
        }

        if (compareItem.itemStack == itemStack) {
            return toolTip;
        }

        // The compare tooltip starts at the main tooltip's position; ItemCompareToolTip combines
        // the two.
        int xPos = toolTip.shape.x;
        int yPos = toolTip.shape.y;

        ItemToolTip toolTipCompare = new ItemToolTip(xPos, yPos, compareItem.itemStack, service);
        return new ItemCompareToolTip(xPos, yPos, toolTip, toolTipCompare);
    }

    /**
     * This always reports the event as handled.
     */
    public boolean _mouseExited(int x, int y) {
        closeTooltip();
        return true;
    }

    public void closeTooltip() {
        if (toolTip == null) {
            return;
        }

        GuiManager.Instance.clearTooltip(toolTip);
        // Clearing the field means the next mouse move builds a fresh tooltip.
        toolTip = null;
    }
}
