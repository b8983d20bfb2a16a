/*
 * Plays repair_3 whenever the EventBus delivers a PlayerRepairedItemEvent, whatever the event
 * holds, and reports that name through checkRequirements. The sound service is read from the
 * GameContextService field each time an event arrives, not stored at construction.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.interaction.repair.events.PlayerRepairedItemEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayRepairSound implements ISubscribes, IHasRequirements {

  private static final long serialVersionUID = 5472560642084048457L;
  private GameContextService service;

  public PlayRepairSound(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(
        PlayerRepairedItemEvent.class,
        new IConsumes<PlayerRepairedItemEvent>() {
          @Override
          public void consumeEvent(PlayerRepairedItemEvent event) {
            var soundService = service.soundService;
            soundService.playSound("repair_3");
          }
        });
  }

  @Override
  public void checkRequirements() {
    SoundBank.instance.checkRequirement("repair_3");
  }
}
