/*
 * Forwards each PlayerInputAddItemToHotBarEvent received after subscribe to the hotbar service,
 * passing the event's item unchanged; the class holds no state beyond the service reference.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.events.PlayerInputAddItemToHotBarEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerAddsItemToHotbar implements IConsumes<PlayerInputAddItemToHotBarEvent>, ISubscribes {

	private static final long serialVersionUID = -6163249406557760808L;

	private GameContextService service;

	/** @param service 		The game context service. */
	public PlayerAddsItemToHotbar(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputAddItemToHotBarEvent.class, this);
	}

	@Override
	public void consumeEvent(final PlayerInputAddItemToHotBarEvent event) {
		service.hotbarService.addToHotbar(event.item);
	}

}
