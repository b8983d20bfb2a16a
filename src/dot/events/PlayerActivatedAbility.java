/*
 * Event carrying the AbilityWrapper of an ability the player activated, held in a final field.
 */
package dot.events;

import dot.data.abilities.AbilityWrapper;

public class PlayerActivatedAbility {

    public PlayerActivatedAbility(AbilityWrapper abilityWrapper) {
        super();
        this.abilityWrapper = abilityWrapper;
    }

    public final AbilityWrapper abilityWrapper;

}
