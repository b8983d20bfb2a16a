/*
 * Passes when the player's last turn ended because of an attack, judged from the player state
 * service's last end-turn reason.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

/**
 * whether player attacked this turn
 */
public class PlayerAttackedThisTurn extends Condition {

	@Override
	public String getKey() {
		return "PlayerAttackedThisTurn";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var playerStateService = ctx.playerStateService;

		var lastEndTurnReason = playerStateService.lastEndTurnReason;
		// Other end-turn reasons, or none recorded yet, all fail this check.
		return lastEndTurnReason == EndTurnReason.Attack;
	}
}
