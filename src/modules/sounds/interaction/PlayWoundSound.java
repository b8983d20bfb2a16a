/*
 * Plays wound_06 when the player is wounded, unless the wound came from harvesting or the event's
 * playSound flag is false. The handler is a lambda that subscribe registers on the EventBus.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.events.PlayerWoundedEvent;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayWoundSound implements ISubscribes, IHasRequirements {

  private static final long serialVersionUID = -1110667177833917574L;
  private GameContextService service;

  public PlayWoundSound(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(
        PlayerWoundedEvent.class,
        event -> {
          // Both checks must pass. An event with fromHarvest false and playSound true plays
          // wound_06; flipping either flag silences it.
          if (event.fromHarvest) return;

          if (!event.playSound) return;

          var soundService = this.service.soundService;
          soundService.playSound("wound_06");
        });
  }

  @Override
  public void checkRequirements() {
    SoundBank.instance.checkRequirement("wound_06");
  }
}
