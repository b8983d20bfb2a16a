/*
 * Records the player's missing-life percent as a string in the context flags under
 * "battle_trance_missing_health", where other code can read it.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class BattleTranceMissingHealth implements ImmediateEffectFactory {

	public ImmediateEffect create() {
		return new ImmediateEffect("BattleTranceMissingHealth", this);
	}

	public boolean execute(GameContextService context, Entity actor, Params params) {
		// Reads the player's life even when the actor is some other entity.
		double percent = context.player.lifeComponent.getMissingLifePercent();
		context.flags.put("battle_trance_missing_health", "" + percent);
		return true;
	}

	public String getDescription(GameContextService context, Params params) {
		return null;
	}
}
