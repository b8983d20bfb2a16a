/*
 * A predicate over an entity and game context; a Rule needs every one to pass.
 */
package dot.behavior.rules;

import dot.GameContextService;
import dot.engine.component.Entity;

import java.io.Serializable;

public interface EntityCondition extends Serializable{
    boolean test(Entity entity, GameContextService gs);
}
