/*
 * Event holding, in a public field, the ability whose stance was deactivated.
 */
package dot.interaction.abilities;

import dot.data.abilities.AbilityData;

public class StanceDeactivatedEvent {
	
	@SuppressWarnings("unused")
	public AbilityData ability;
	
	public StanceDeactivatedEvent(AbilityData ability) {
		this.ability = ability;
	}
	
}
