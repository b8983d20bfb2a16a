/*
 * Gives a handler for ability-use attempt events; the returned consumer has an empty body, so an
 * event it receives changes no state.
 */
package dot.interaction;

import dot.GameContextService;
import dot.events.AbilityUseAttemptEvent;
import dot.items.IConsumes;

public class TileInputRequest_Interaction {
	private final GameContextService service;

	public TileInputRequest_Interaction(GameContextService service) {
		this.service = service;
	}
	
	public IConsumes<AbilityUseAttemptEvent> abilityUseAttempt() {
		var parent = this;
		
		return new IConsumes<AbilityUseAttemptEvent>() {
		
			@Override
			public void consumeEvent(AbilityUseAttemptEvent event) {
				
			}
		};
	}
}
