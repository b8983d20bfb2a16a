/*
 * Fires its active trigger on every OverworldEnteredEvent, with no filtering. create returns a new
 * instance whatever the params hold. subscribe and unsubscribe attach and detach this instance on
 * the event bus.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.OverworldEnteredEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputOverworldEntered extends TriggerInput implements IConsumes<OverworldEnteredEvent>, TriggerInputFactory {
	@Override
	public String getKey() {
		return "OverworldEntered";
	}

	@Override
	public TriggerInput create(Params params) {
		TriggerInputOverworldEntered trigger = new TriggerInputOverworldEntered();
		return trigger;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(OverworldEnteredEvent.class, this);
	}

	@Override
	public void unsubscribe() {
		EventBus.unsubscribe(OverworldEnteredEvent.class, this);
	}

	@Override
	public void consumeEvent(OverworldEnteredEvent event) {
		// The event itself carries nothing used here. The trigger runs against the static service
		// locator.
		GameContextService service = GameContextService.serviceLocator;
		activeTrigger.execute(service);
	}
}
