/*
 * Event holding, in a public field, the ability whose stance was activated.
 */
package dot.interaction.abilities;

import dot.data.abilities.AbilityData;

public class StanceActivatedEvent {
	
	@SuppressWarnings("unused")
	public AbilityData ability;

	public StanceActivatedEvent(AbilityData ability) {
		this.ability = ability;
	}
	
}
