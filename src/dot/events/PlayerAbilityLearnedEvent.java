/*
 * Event carrying the AbilityData of an ability the player learned, in a final field.
 */
package dot.events;

import dot.data.abilities.AbilityData;

public class PlayerAbilityLearnedEvent {

	public PlayerAbilityLearnedEvent(AbilityData ability) {
		super();
		this.ability = ability;
	}


	public final AbilityData ability;

}
