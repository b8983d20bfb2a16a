/*
 * Listens on the event bus for creature-turn-complete events and moves enemy turn processing
 * forward. Once subscribe has been called, each completion for a non-player entity makes the
 * enemy-turn service process the next enemy. If that entity is nearby, a nearby-entity event is
 * fired first.
 */
package dot.interaction.processEnemyTurns.interactions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.events.NearbyEntityTurnCompleteEvent;
import dot.gametick.CreatureTurnCompleteEvent;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class ProcessNextCreature implements IConsumes<CreatureTurnCompleteEvent>, ISubscribes {

  private static final long serialVersionUID = 6645608231477996440L;
  private GameContextService service;

  public ProcessNextCreature(GameContextService service) {
    this.service = service;
  }

  @Override
  public void subscribe() {
    EventBus.subscribe(CreatureTurnCompleteEvent.class, this);
  }

  @Override
  public void consumeEvent(CreatureTurnCompleteEvent event) {
    ProcessEnemyTurnsService processEnemyTurnsService = service.processEnemyTurnsService;

    Entity entity = event.entity;

    // Player completions return here, so they neither fire the nearby event nor call
    // processNextEnemy.
    if (entity.isPlayer()) return;

    if (entity.isNearby()) {
      EventBus.fire(new NearbyEntityTurnCompleteEvent(entity));
    }
    processEnemyTurnsService.processNextEnemy();
  }
}
