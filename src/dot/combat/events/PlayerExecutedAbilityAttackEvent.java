/*
 * Event object pairing the CombatContext of a player ability attack with the AbilityAttack that
 * was executed; both fields are final.
 */
package dot.combat.events;

import dot.combat.animation.CombatContext;
import dot.data.abilities.AbilityAttack;

public class PlayerExecutedAbilityAttackEvent {

    public final CombatContext context;
    public final AbilityAttack attack;

    public PlayerExecutedAbilityAttackEvent(CombatContext context, AbilityAttack attack) {
        this.context = context;
        this.attack = attack;
    }
}
