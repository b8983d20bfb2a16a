/*
 * Event carrying the AbilityData of an ability toggled off, in a final field.
 */
package dot.events;

import dot.data.abilities.AbilityData;

public class AbilityToggledOffEvent {
    public AbilityToggledOffEvent(AbilityData ability) {
        super();
        this.ability = ability;
    }

    public final AbilityData ability;
}
