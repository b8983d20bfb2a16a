/*
 * Watches for newly learned abilities. When the ability's key starts with "identify", it runs a
 * PlantSpriteRefresher over every entity in the current zone so the map's plant sprites are
 * updated at once. Any other ability, or a null one, is ignored.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.botany.PlantSpriteRefresher;
import dot.data.abilities.AbilityData;
import dot.events.PlayerAbilityLearnedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerLearnsPlantIdentification implements IConsumes<PlayerAbilityLearnedEvent>, ISubscribes{

	private static final long serialVersionUID = 1675997823212436284L;

	private GameContextService service;
	
	public PlayerLearnsPlantIdentification(GameContextService service){
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerAbilityLearnedEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerAbilityLearnedEvent event) {
		AbilityData ability = event.ability;
		if (ability == null) return;
		
		//identification abilities all begin with identify
		if (ability.key.startsWith("identify")){
			// A fresh refresher is built for each qualifying event and receives the whole context
			// plus the current zone's entity collection.
			var refresher = new PlantSpriteRefresher();
			refresher.updateMap(this.service, this.service.currentZone.entities);
		}
	}
	
}
