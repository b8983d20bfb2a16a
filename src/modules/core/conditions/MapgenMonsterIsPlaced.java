/*
 * Used during map generation: passes when a monster matching the key param is among the monsters
 * already placed in the MapGenContext passed through the params.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;
import dot.mapgen3.events.MapGenContext;

import dalrovel.Params;

/**
 * whether given monster is placed
 */
public class MapgenMonsterIsPlaced extends Condition {
	@Override
	public String getKey() {
		return "MapgenMonsterIsPlaced";
	}

	@Override
	public boolean test(GameContextService ctx, Entity self, Params params) {

		var monsterKey = params.getStr("key");
		if (monsterKey == null) return false;

		// The generation context comes in as an object param rather than from ctx, so without it
		// the condition fails.
		MapGenContext mapGenContext = params.getObject("mapGenContext", MapGenContext.class);
		if (mapGenContext == null) return false;

		var ret = mapGenContext.placedMonsters.stream()
			.anyMatch(placedMonster -> placedMonster.monster.is(monsterKey));

		return ret;
	}
}
