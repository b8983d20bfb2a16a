/*
 * Lowers the player's weariness each time a player turn completes, using the tick count carried by
 * the completion event.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

/**
 * Player reduces his Weariness whenever a turn completes.
 * 
 */
public class PlayerReduceWeariness implements IConsumes<PlayerTurnCompleteEvent>, ISubscribes {
	private static final long serialVersionUID = 7787134182710904168L;

	private GameContextService service;

	public PlayerReduceWeariness(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerTurnCompleteEvent event) {
		// The number of ticks in the event sets how much weariness is reduced.
		service.wearinessService.reduceWeariness(event.ticks);
	}

}
