/*
 * Event carrying the AbilityData of an ability toggled on, in a final field.
 */
package dot.events;

import dot.data.abilities.AbilityData;

public class AbilityToggledOnEvent {
    public AbilityToggledOnEvent(AbilityData ability) {
        super();
        this.ability = ability;
    }

    public final AbilityData ability;
}
