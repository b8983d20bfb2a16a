/*
 * Shows the wounds tutorial tooltip the first time a status effect update finds a wound among the
 * player's active status effects, then unsubscribes its handler. subscribe registers nothing when
 * tutorials are disabled or the key is already in the blinker service's cleared set.
 * checkRequirements checks the wounds text entry.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialWounds implements ISubscribes, IHasRequirements {
	private static final long serialVersionUID = 9068952650757739139L;
	
	private GameContextService service;
	private final String key = "wounds";
	
	public TutorialWounds(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		var parent = this;

		if ( GameSettings.disableTutorials == true )
			return;
		
		var blinkerService = this.service.blinkerService;
		if ( blinkerService.clearedTooltips.contains(key) )
			return;
		
		EventBus.subscribe(PlayerStatusEffectsUpdateEvent.class, new IConsumes<PlayerStatusEffectsUpdateEvent>() {
			@Override
			public void consumeEvent(PlayerStatusEffectsUpdateEvent event) {
				// Read again from parent.service on each event rather than captured when subscribe
				// ran.
				var blinkerService = parent.service.blinkerService;
				if ( blinkerService.canShowTooltip(key) == false )
					return;
				
				var player = parent.service.player;
				var playerStatusEffects = player.statusEffectComponent.activeStatusEffects;
				// The wound test is left to hasWound on the active status effect collection. While
				// it returns false the handler stays subscribed and checks again on every update.
				var hasWound = playerStatusEffects.hasWound();
				
				if ( hasWound == false )
					return;
				
				blinkerService.showTooltip(key);
				EventBus.unsubscribe(PlayerStatusEffectsUpdateEvent.class, this);
			}
		});
	}

	@Override
	public void checkRequirements() {
		GameTextBank.instance.checkRequirement("wounds");
	}
}
