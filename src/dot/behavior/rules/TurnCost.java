/*
 * Supplies the tick cost that a turn-ending Rule deducts from the entity.
 */
package dot.behavior.rules;

import dot.GameContextService;
import dot.engine.component.Entity;

import java.io.Serializable;

public interface TurnCost extends Serializable{
    int get(Entity entity, GameContextService gs);
}
