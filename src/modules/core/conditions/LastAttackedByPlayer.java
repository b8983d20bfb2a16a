/*
 * Passes when the id stored as lastAttackedById on the target's line of sight component equals the
 * player's id. A missing target or component fails, and the result can be logged in debug
 * developer mode.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;
import dalrovel.Utils;

public class LastAttackedByPlayer extends Condition {
	@Override
	public String getKey() {
		return "LastAttackedByPlayer";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var player = ctx.player;

		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return false;

		// The last attacker id is kept on the line of sight component, so entities without one
		// never pass.
		var creatureComponent = target.lineOfSightComponent;
		if (creatureComponent == null) return false;

		var lastAttackedById = creatureComponent.lastAttackedById;
		// This holds only if the most recent recorded attacker is the player; an earlier player
		// hit followed by another attacker fails.
		var ret = player.Id == lastAttackedById;

		if (GameSettings.debugMode && GameSettings.developerMode) {
			Utils.devDebugPrintln("LastAttackedByPlayer: " + target + ": " + ret);
		}
		return ret;
	}
}
