/*
 * Negates a wrapped EntityCondition; Rule.andNot builds these.
 */
package dot.behavior.rules;

import dot.GameContextService;
import dot.engine.component.Entity;

public class ReverseCondition implements EntityCondition {

    private static final long serialVersionUID = 5162404627895732191L;
    private final EntityCondition condition;

    public ReverseCondition(EntityCondition condition) {
        this.condition = condition;
    }


    @Override
    public boolean test(Entity entity, GameContextService gs) {
        // The wrapped condition is always evaluated, so effects such as a random roll still
        // happen.
        boolean value = condition.test(entity, gs);

        return !value;
    }
}
