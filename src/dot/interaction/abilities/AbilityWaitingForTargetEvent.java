/*
 * Immutable event holding the ability that is awaiting a target; the field has no getter.
 */
package dot.interaction.abilities;

import dot.data.abilities.AbilityData;

public class AbilityWaitingForTargetEvent {
	
	@SuppressWarnings("unused")
	private final AbilityData ability;

	public AbilityWaitingForTargetEvent(AbilityData ability) {
		this.ability = ability;
	}

}
