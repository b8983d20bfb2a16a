/*
 * Immediate effect that fires StarterDungeonCompleteEvent and then lifts the player's escape
 * prevention. It does this by zeroing the PlayerEscapePrevention base stat and removing the
 * cannot_escape status effect.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import modules.core.events.StarterDungeonCompleteEvent;

public class StarterDungeonComplete implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("StarterDungeonComplete", this);
	}
	
	@Override
	public boolean execute(GameContextService context, Entity actor, Params params) {
		// Notify that the starter dungeon has been completed
		EventBus.fire(new StarterDungeonCompleteEvent());

		double existingValue = context.player.statsComponent.getTotal("PlayerEscapePrevention");
		// The event fires before this check, so it is sent even when the total is already zero or
		// below. The stat and the status are only changed when the total is positive.
		if (existingValue <= 0.0) {
			// Escape prevention is already off
			return true;
		}
		
		// disable escape prevention
		context.player.statsComponent.setBase("PlayerEscapePrevention", 0.0);
		context.statusEffectsService.removeByKey(context.player, "cannot_escape");
		
		return true;
	}

	@Override
	public String getDescription(GameContextService context, Params params) {
		return null;
	}
	
}
