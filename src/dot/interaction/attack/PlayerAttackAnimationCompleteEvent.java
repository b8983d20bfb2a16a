/*
 * Immutable event that carries the ability and combat context once a player's attack animation has
 * finished.
 */
package dot.interaction.attack;

import dot.combat.animation.CombatContext;
import dot.data.abilities.AbilityData;

public class PlayerAttackAnimationCompleteEvent {
    public final AbilityData ability;
    public final CombatContext combatContext;

    public PlayerAttackAnimationCompleteEvent(AbilityData ability, CombatContext combatContext) {
        this.ability = ability;
        this.combatContext = combatContext;
    }
}
