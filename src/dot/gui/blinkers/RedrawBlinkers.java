/*
 * Once subscribe is called, refreshes the given blinker container each time a BlinkersUpdatedEvent
 * is fired.
 */
package dot.gui.blinkers;

import dot.GameContextService;
import dot.events.BlinkersUpdatedEvent;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RedrawBlinkers implements ISubscribes {

	private static final long		serialVersionUID	= -9143771814207574424L;
	private final GameContextService	service;
	private final BlinkerContainer		blinkerContainer;

	public RedrawBlinkers(GameContextService service, BlinkerContainer blinkerContainer) {
		this.service = service;
		this.blinkerContainer = blinkerContainer;
	}

	@Override
	public void subscribe() {

		// The event's flag is not read here, so additions and removals both trigger a full
		// refresh.
		EventBus.subscribe(BlinkersUpdatedEvent.class, e -> {
			this.blinkerContainer.refresh();
		});

	}
}
