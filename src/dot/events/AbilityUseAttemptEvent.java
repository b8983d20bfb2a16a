/*
 * Event carrying the wrapper of an ability the player tries to use. The field stays assignable.
 */
package dot.events;

import dot.data.abilities.AbilityWrapper;

public class AbilityUseAttemptEvent {
	public AbilityUseAttemptEvent(AbilityWrapper abilityWrapper) {
		this.abilityWrapper = abilityWrapper;
	}

	public AbilityWrapper abilityWrapper;
}
