/*
 * Immediate effect that stuns the player from the context, not the triggering actor, by calling
 * applyStun with 2. It then fires the shared PlayerStatusEffectsUpdateEvent instance so that
 * listeners see the change. It always returns true and supplies no description.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class StunPlayer implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("stun_player", this);
	}
	
	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		StatusEffectsService statusEffectsService = context.statusEffectsService;
		Entity player = context.player;
		
		statusEffectsService.applyStun(player, 2);
		EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);

		return true;
	}

	@Override
	public String getDescription(GameContextService context, Params params) {
		return null;
	}
	
}
