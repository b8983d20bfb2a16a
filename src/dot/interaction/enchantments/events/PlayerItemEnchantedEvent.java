/*
 * Event for an item the player enchanted, named either by an inventory item or by an item stack.
 * isItemEquipped resolves whichever of the two was given.
 */
package dot.interaction.enchantments.events;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.items.PlayerInventory;

public class PlayerItemEnchantedEvent {
  public final InventoryItem inventoryItem;
  public final ItemStack itemStack;

  public PlayerItemEnchantedEvent(InventoryItem inventoryItem, ItemStack itemStack) {
    // Passing both as null is only logged; the event is still built, and isItemEquipped then
    // returns its fallback.
    if (inventoryItem == null && itemStack == null) {
      Logger.warning("Item enchanted by the player not specified.");
    }

    this.inventoryItem = inventoryItem;
    this.itemStack = itemStack;
  }

  public PlayerItemEnchantedEvent(InventoryItem inventoryItem) {
    this(inventoryItem, null);
  }

  /**
   * The inventory item is checked first, and its own isEquipped flag wins even when a stack is
   * also given. Otherwise the stack is looked up in the player inventory with false as the second
   * argument. With neither present, inCaseOfNoItem is returned unchanged.
   */
  public boolean isItemEquipped(GameContextService service, boolean inCaseOfNoItem) {
    PlayerInventory playerInventory = service.playerInventory;
    if (this.inventoryItem != null) {
      return this.inventoryItem.isEquipped;
    } else if (this.itemStack != null) {
      return playerInventory.isEquipped(this.itemStack, false);
    } else {
      return inCaseOfNoItem;
    }
  }
}
