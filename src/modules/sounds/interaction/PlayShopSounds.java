/*
 * Plays coins_15 each time a PlayerAcceptTradeEvent reaches the anonymous consumer registered in
 * subscribe, with no check on the trade itself. The same name is reported to
 * SoundBank.instance.checkRequirement, and the sound service is taken from the shared
 * GameContextService when the event fires.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.events.PlayerAcceptTradeEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayShopSounds implements ISubscribes, IHasRequirements {

  private static final long serialVersionUID = 1233380336348677141L;
  private GameContextService service;

  public PlayShopSounds(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(
        PlayerAcceptTradeEvent.class,
        new IConsumes<PlayerAcceptTradeEvent>() {
          @Override
          public void consumeEvent(PlayerAcceptTradeEvent event) {
            var soundService = service.soundService;
            soundService.playSound("coins_15");
          }
        });
  }

  @Override
  public void checkRequirements() {
    SoundBank.instance.checkRequirement("coins_15");
  }
}
