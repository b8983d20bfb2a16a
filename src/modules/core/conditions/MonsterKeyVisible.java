package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

/**
 * whether monster with this key is visible.
 * always returns false if monster key is not set.
 */
public class MonsterKeyVisible extends Condition {
	@Override
	public String getKey() {
		return "MonsterKeyVisible";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {
		var monsterKey = params.getStr("monsterKey", null);
		if (monsterKey == null) return false;

		var visibleEntities = ctx.playerVisionService.getVisibleEntities();
		// Exact, case-sensitive match of the key against visible entities; entities without a
		// monster component are skipped.
		for (Entity e : visibleEntities) {
			if (e.monsterComponent == null) continue;
			var itkey = e.monsterComponent.monster.key;
			if (itkey.equals(monsterKey)) {
				return true;
			}
		}
		return false;
	}

}
