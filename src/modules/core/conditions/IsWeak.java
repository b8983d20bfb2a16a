/*
 * Passes when the target monster is at least five levels below the player's wisdom. A missing
 * target passes, but a missing monster component, monster or level fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class IsWeak extends Condition {
	@Override
	public String getKey() {
		return "IsWeak";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return true;

		var creatureComponent = target.monsterComponent;
		if (creatureComponent == null) return false;

		var monster = creatureComponent.monster;
		if (monster == null) return false;

		var level = monster.level;
		if (level == null) return false;

		var playerLevel = ctx.playerSkills.wisdom;
		// The player's wisdom stands in for the player level. With wisdom 10, a level 5 monster is
		// weak (5 + 5 <= 10) and a level 6 monster is not.
		if (level + 5 <= playerLevel) return true;

		return false;
	}
}
