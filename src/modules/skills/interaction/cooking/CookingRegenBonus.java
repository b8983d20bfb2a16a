/*
 * Item stat interceptor for OnTurnHealthGain that adds the player's FoodRegenBonus total to the
 * value of food items.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;

public class CookingRegenBonus extends ItemStatInterceptor {
	private final GameContextService service;

	public CookingRegenBonus(GameContextService service) {
		super("CookingRegenBonus", DefinedStatModifiers.OnTurnHealthGain, ItemStatInterceptorType.StandardStat);
		this.service = service;
	}

	@Override
	public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
		var player = service.player;

		if(!item.isFood())
			return currentValue;
		var foodRegenBonus = player.statsComponent.getTotal("FoodRegenBonus");
		// Without a positive bonus the value passes through. Otherwise the bonus is added, e.g. a
		// food giving 0.5 health per turn with a bonus of 0.25 reports 0.75.
		if(foodRegenBonus <= 0)
			return currentValue;
		// only foods tagged "multi" get the regen bonus
		if(item.tags.contains("multi"))
			return currentValue + foodRegenBonus;
		return currentValue;
	}
}
