/*
 * Immutable event that marks the start of a player's attack animation; ability is null when the
 * no-argument constructor builds it.
 */
package dot.interaction.attack;

import dot.data.abilities.AbilityData;

public class PlayerAttackAnimationInitiatedEvent {
    public final AbilityData ability;

    public PlayerAttackAnimationInitiatedEvent() {
        this.ability = null;
    }

    public PlayerAttackAnimationInitiatedEvent(AbilityData ability) {
        this.ability = ability;
    }
}
