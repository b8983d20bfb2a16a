/*
 * Runs the conditional effects of any feature entity that has a player interaction component, in
 * response to the same use-feature event that PlayerUsesDoor consumes. Missing entity, feature or
 * interaction component ends handling early. Only a null entity is logged. The turn state is
 * neither checked nor changed here.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.PlayerInteractionComponent;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;
import dot.mapgen3.Feature;

import dalrovel.ISubscribes;
import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class PlayerUsesFeature implements IConsumes<PlayerInputUseFeatureEvent>, ISubscribes
{
	private static final long serialVersionUID = 7332914901962599964L;
	private final GameContextService service;
	
	public PlayerUsesFeature(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputUseFeatureEvent.class, this);
	}
	
	@Override
	public void consumeEvent(final PlayerInputUseFeatureEvent event) {
		ImmediateEffectService immediateEffectService = this.service.immediateEffectService;
		PlayerStateService playerStateService = this.service.playerStateService;
		
		final Entity entity = event.entity;
		if(entity == null) {
			Logger.warning("Trying to use non-existent feature.");
			return;
		}
		
		FeatureComponent featureComponent = entity.featureComponent;
		if(featureComponent == null) return;
		
		Feature feature = featureComponent.feature;
		if(feature == null) return;
		
		PlayerInteractionComponent playerInteractionComponent = entity.playerInteractionComponent;
		if(playerInteractionComponent == null) return;
		
		// Params stays null unless the event asks to skip use restrictions, so executeConditionals
		// receives either null or a single noUseRestrictions=true entry.
		Params params = null;
		if (event.noUseRestrictions) params = new Params("noUseRestrictions", true);
		
		// The feature entity itself, not the player, is passed as the target of its own
		// conditional effects.
		immediateEffectService.executeConditionals(playerInteractionComponent.conditionalEffects, entity, params);
	}
}
