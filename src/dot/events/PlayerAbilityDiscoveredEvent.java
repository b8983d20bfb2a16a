/*
 * Event carrying the AbilityData of an ability the player discovered, in a final field.
 */
package dot.events;

import dot.data.abilities.AbilityData;

public class PlayerAbilityDiscoveredEvent {

	public PlayerAbilityDiscoveredEvent(AbilityData ability) {
		super();
		this.ability = ability;
	}


	public final AbilityData ability;

}
