/*
 * Event payload holding a list of entities; the constructor keeps the caller's list itself, not a
 * copy.
 */
package dot.interaction.processEnemyTurns.events;

import dot.engine.component.Entity;

import java.util.ArrayList;

public class EnemyTurnsBatchCompleteEvent {
  public final ArrayList<Entity> batch;

  public EnemyTurnsBatchCompleteEvent(ArrayList<Entity> batch) {
    this.batch = batch;
  }
}
