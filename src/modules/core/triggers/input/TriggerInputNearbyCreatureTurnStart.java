/*
 * Fires its active trigger when a nearby creature starts its turn and passes that creature's
 * entity to execute. The optional "hasStatuses" param defaults to false. When true, firing is
 * limited to entities that have a status effect component.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gametick.NearbyCreatureTurnStartEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputNearbyCreatureTurnStart extends TriggerInput
		implements IConsumes<NearbyCreatureTurnStartEvent>, TriggerInputFactory {
	public boolean hasStatuses;

	@Override
	public String getKey() {
		return "NearbyCreatureTurnStart";
	}

	@Override
	public TriggerInput create(Params params) {
		TriggerInputNearbyCreatureTurnStart trigger = new TriggerInputNearbyCreatureTurnStart();
		trigger.hasStatuses = params.getBoolean("hasStatuses", false);
		return trigger;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(NearbyCreatureTurnStartEvent.class, this);
	}

	@Override
	public void unsubscribe() {
		EventBus.unsubscribe(NearbyCreatureTurnStartEvent.class, this);
	}

	@Override
	public void consumeEvent(NearbyCreatureTurnStartEvent event) {
		GameContextService service = GameContextService.serviceLocator;
		Entity entity = event.entity;

		// Only the component's presence is tested, so an entity whose component holds no effects
		// still passes.
		if (hasStatuses && entity.statusEffectComponent == null) return;

		activeTrigger.execute(service, entity);
	}
}
