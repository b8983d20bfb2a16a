/*
 * Plays a pickup sound when the player loots items. A single looted item plays its own pickup
 * sound; any other count plays foley_armour_08. The handler is an anonymous IConsumes that
 * subscribe registers on the EventBus.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.gui.loot.PlayerLootItemEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayLootItemSound implements ISubscribes, IHasRequirements {
  private static final long serialVersionUID = 3572840707542145541L;
  private GameContextService service;

  public PlayLootItemSound(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(
        PlayerLootItemEvent.class,
        new IConsumes<PlayerLootItemEvent>() {
          @Override
          public void consumeEvent(PlayerLootItemEvent event) {
            // Any size other than 1 takes the else branch, so an empty list and a list of three
            // items both play foley_armour_08.
            if (event.lootedItems.size() == 1) {
              playSound(event);
            } else {
              var soundService = service.soundService;
              soundService.playSound("foley_armour_08");
            }
          }
        });
  }

  /**
   * Called only when exactly one item was looted, so get(0) has an element. The item's own pickup
   * sound overrides its item type's, and when neither is set nothing plays.
   */
  private void playSound(PlayerLootItemEvent event) {
    var soundService = this.service.soundService;

    var item = event.lootedItems.get(0).itemData;
    if (item.soundInfo != null && item.soundInfo.pickup != null) {
      soundService.playSound(item.soundInfo.pickup);
      return;
    }

    if (item.itemType.soundInfo != null && item.itemType.soundInfo.pickup != null) {
      soundService.playSound(item.itemType.soundInfo.pickup);
      return;
    }
  }

  @Override
  public void checkRequirements() {}
}
