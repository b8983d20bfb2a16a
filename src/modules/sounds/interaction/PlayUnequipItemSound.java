/*
 * Plays an unequip sound when an item is unequipped, except during a swap. The anonymous IConsumes
 * handler registered in subscribe takes the sound from the item's own soundInfo first and falls
 * back to its item type's soundInfo.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.interaction.events.ItemUnequipEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayUnequipItemSound implements ISubscribes, IHasRequirements {

  private static final long serialVersionUID = 7636191448747522444L;
  private GameContextService service;

  public PlayUnequipItemSound(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(
        ItemUnequipEvent.class,
        new IConsumes<ItemUnequipEvent>() {
          @Override
          public void consumeEvent(ItemUnequipEvent event) {
            var soundService = service.soundService;

            // A swap returns before the item is read, so no unequip sound plays for it.
            if (event.isSwap) return;

            var item = event.item.itemStack.itemData;
            if (item.soundInfo != null && item.soundInfo.unequip != null) {
              soundService.playSound(item.soundInfo.unequip);
              return;
            }

            // Reached only when the item has no unequip sound of its own; if the type has none
            // either, nothing plays.
            if (item.itemType.soundInfo != null && item.itemType.soundInfo.unequip != null) {
              soundService.playSound(item.itemType.soundInfo.unequip);
              return;
            }
          }
        });
  }

  /**
   * Reports foley_armour_02 and foley_armour_05, while the handler above plays only names read
   * from item data.
   */
  @Override
  public void checkRequirements() {
    SoundBank.instance.checkRequirement("foley_armour_02");
    SoundBank.instance.checkRequirement("foley_armour_05");
  }
}
