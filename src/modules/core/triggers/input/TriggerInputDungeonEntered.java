/*
 * Fires its active trigger on every DungeonEnteredEvent. create ignores params and returns a new
 * instance. subscribe and unsubscribe add and remove this instance as a listener on the event bus,
 * and consumeEvent runs the trigger with the global GameContextService.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.events.DungeonEnteredEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputDungeonEntered extends TriggerInput implements IConsumes<DungeonEnteredEvent>, TriggerInputFactory {
	@Override
	public String getKey() {
		return "DungeonEntered";
	}

	@Override
	public TriggerInput create(Params params) {
		TriggerInputDungeonEntered trigger = new TriggerInputDungeonEntered();
		return trigger;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(DungeonEnteredEvent.class, this);
	}

	@Override
	public void unsubscribe() {
		EventBus.unsubscribe(DungeonEnteredEvent.class, this);
	}

	@Override
	public void consumeEvent(DungeonEnteredEvent event) {
		// No check is made on the event, so the trigger fires once per published event.
		GameContextService service = GameContextService.serviceLocator;
		activeTrigger.execute(service);
	}
}
