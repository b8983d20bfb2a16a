/*
 * Lengthens the status-effect duration of raw food by the player's RawFoodTurnBonus stat, acting
 * as a status-effect-turns item-stat interceptor.
 */
package modules.skills.interaction.survival;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;

public class SurvivalFoodBonus extends ItemStatInterceptor {

	private final GameContextService service;

	public SurvivalFoodBonus(GameContextService service) {
		super("SurvivalFoodBonus", ItemStatInterceptorType.StatusEffectTurns);
		this.service = service;
	}

	@Override
	public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
		Entity player = service.player;

		// only care about raw food
		if (!item.isType("raw_food")) {
			return currentValue;
		}

		// only care if it has a status effect
		if (item.statusEffects.isEmpty()) {
			return currentValue;
		}

		double amount = service.player.statsComponent.getTotal("RawFoodTurnBonus");

		// The bonus is added as turns: a 5-turn effect with a stat total of 3 becomes 8.
		return currentValue + amount;
	}

}
