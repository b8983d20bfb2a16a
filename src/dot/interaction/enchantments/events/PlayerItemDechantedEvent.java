/*
 * Carries the item stack named in a dechanted event to its listeners.
 */
package dot.interaction.enchantments.events;

import dot.data.items.ItemStack;

public class PlayerItemDechantedEvent {
  public final ItemStack item;

  public PlayerItemDechantedEvent(ItemStack item) {
    this.item = item;
  }
}
