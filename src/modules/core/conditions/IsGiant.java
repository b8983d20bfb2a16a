/*
 * Passes for monsters the player should treat as giant: either their level reaches the player's
 * wisdom, or they occupy more than one tile. A missing target passes, but a target without a
 * monster component, monster or level fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class IsGiant extends Condition {
	@Override
	public String getKey() {
		return "IsGiant";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var playerSkills = ctx.playerSkills;

		var target = TriggerUtil.getTarget(ctx, self, params);
		if (target == null) return true;

		var creatureComponent = target.monsterComponent;
		if (creatureComponent == null) return false;

		var monster = creatureComponent.monster;
		if (monster == null) return false;

		// level is nullable. With wisdom 10, a level 10 monster is giant by level; a level 9
		// monster is giant only if its footprint is wider or taller than one tile.
		var level = monster.level;
		if (level == null) return false;

		// wisdom <= level -> giant
		if (playerSkills.wisdom <= level) return true;

		// large monsters also count as giant
		var mapSpatialComponent = target.mapSpatialComponent;
		if (mapSpatialComponent != null) {
			if (mapSpatialComponent.size.x > 1) return true;
			if (mapSpatialComponent.size.y > 1) return true;
		}

		return false;
	}
}
