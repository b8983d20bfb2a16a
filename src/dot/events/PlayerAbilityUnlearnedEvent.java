/*
 * Event carrying the AbilityData of an ability the player unlearned, in a final field.
 */
package dot.events;

import dot.data.abilities.AbilityData;

public class PlayerAbilityUnlearnedEvent {

	public PlayerAbilityUnlearnedEvent(AbilityData ability) {
		super();
		this.ability = ability;
	}


	public final AbilityData ability;

}
