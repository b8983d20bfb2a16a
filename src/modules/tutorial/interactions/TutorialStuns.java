/*
 * Shows the stuns tutorial tooltip the first time a status effect update leaves the player with
 * any modifier of type MovementDisabled. subscribe registers nothing when tutorials are disabled
 * or the key is already in the blinker service's cleared set. Otherwise an anonymous handler
 * checks every update and, once it finds such a modifier, shows the tooltip and unsubscribes
 * itself.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialStuns implements ISubscribes, IHasRequirements {
	private static final long serialVersionUID = -880061324030221889L;
	
	private GameContextService service;
	private final String key = "stuns";

	public TutorialStuns(GameContextService service) {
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
				
				var blinkerService = parent.service.blinkerService;
				if ( blinkerService.canShowTooltip(key) == false )
					return;
				
				var player = parent.service.player;
				
				var playerStatusEffects = player.statusEffectComponent.activeStatusEffects;
				
				// Flattens the modifiers of every active status effect and stops at the first one
				// whose type is MovementDisabled. With no active effects the stream is empty and
				// the result is false.
				var hasImmobilize = playerStatusEffects.statusEffects.stream().flatMap(x -> x.modifiers.stream()).anyMatch(x -> x.type == DefinedStatModifiers.MovementDisabled);
				
				// Without such a modifier the handler stays subscribed and checks again on the
				// next update.
				if(hasImmobilize == false)
					return;

				blinkerService.showTooltip(key);
				// Removes the anonymous handler itself, so later updates skip the scan entirely.
				EventBus.unsubscribe(PlayerStatusEffectsUpdateEvent.class, this);
			}
		});
	}

	@Override
	public void checkRequirements() {
		GameTextBank.instance.checkRequirement("stuns");
	}

}
