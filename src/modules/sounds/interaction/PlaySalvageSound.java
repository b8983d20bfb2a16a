/*
 * Plays salvage_01 for every PlayerSalvagedItemEvent without looking at the event, and declares
 * that one name in checkRequirements. The anonymous consumer reads soundService from the shared
 * GameContextService at event time, so a service replaced later is still used.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.interaction.salvage.events.PlayerSalvagedItemEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlaySalvageSound implements ISubscribes, IHasRequirements {

  private static final long serialVersionUID = 6959184422246973710L;
  private GameContextService service;

  public PlaySalvageSound(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(
        PlayerSalvagedItemEvent.class,
        new IConsumes<PlayerSalvagedItemEvent>() {
          @Override
          public void consumeEvent(PlayerSalvagedItemEvent event) {
            var soundService = service.soundService;
            soundService.playSound("salvage_01");
          }
        });
  }

  @Override
  public void checkRequirements() {
    SoundBank.instance.checkRequirement("salvage_01");
  }
}
