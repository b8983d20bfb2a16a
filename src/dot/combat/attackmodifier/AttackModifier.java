/*
 * Base for named attack modifiers: execute changes an AttackResult through game services, and
 * create builds a configured instance from Params.
 */
package dot.combat.attackmodifier;

import dot.GameContextService;
import dot.combat.AttackResult;

import dalrovel.Params;

public abstract class AttackModifier {

    public String key;

    public AttackModifier(String key) {
        this.key = key;
    }

    public abstract void execute(GameContextService service, AttackResult attackResult);

    public abstract AttackModifier create(Params params);
}
