/*
 * Fires its active trigger when a NyrisVineMutatedCreatureEvent arrives, optionally only for one
 * creature key. The public no-arg constructor gives an unfiltered instance that serves as the
 * factory. create builds a filtered instance through the private constructor from the "key" param.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import modules.core.events.NyrisVineMutatedCreatureEvent;

public class TriggerInputNyrisVineMutatedCreature extends TriggerInput
		implements IConsumes<NyrisVineMutatedCreatureEvent>, TriggerInputFactory {
	/**
	 * The field is final, so each instance's filter is fixed when it is built. Null means any
	 * entity passes.
	 */
	private final String creatureKey;

	public TriggerInputNyrisVineMutatedCreature() {
		this.creatureKey = null;
	}

	private TriggerInputNyrisVineMutatedCreature(String creatureKey) {
		this.creatureKey = creatureKey;
	}

	@Override
	public String getKey() {
		return "NyrisVineMutatedCreature";
	}

	@Override
	public TriggerInput create(Params params) {
		String creatureKey = params.getStr("key");
		TriggerInputNyrisVineMutatedCreature trigger = new TriggerInputNyrisVineMutatedCreature(creatureKey);
		return trigger;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(NyrisVineMutatedCreatureEvent.class, this);
	}

	@Override
	public void unsubscribe() {
		EventBus.unsubscribe(NyrisVineMutatedCreatureEvent.class, this);
	}

	@Override
	public void consumeEvent(NyrisVineMutatedCreatureEvent event) {
		GameContextService service = GameContextService.serviceLocator;
		// With key "x", an event whose entity returns false for isCreature("x") is dropped.
		// Without a key, every event fires the trigger.
		if (creatureKey != null && !event.entity.isCreature(creatureKey)) return;
		activeTrigger.execute(service);
	}
}
