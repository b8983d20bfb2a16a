/*
 * Overrides the carried weight of lore and skill books with the player's ReadingBookHauling stat,
 * acting as a weight-modifier item-stat interceptor.
 */
package modules.skills.interaction.reading;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;

public class ReadingBookHauling extends ItemStatInterceptor {

	private final GameContextService service;

	public ReadingBookHauling(GameContextService service) {
		super("ReadingBookHauling", ItemStatInterceptorType.WeightModifier);
		this.service = service;
	}

	@Override
	public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
		Entity player = service.player;

		// only care about skill and lore books
		if (!item.isType("lorebook") && !item.isType("skillbook")) {
			return currentValue;
		}

		double weightBonus = player.statsComponent.getTotal("ReadingBookHauling");

		// With no positive bonus, the weight passes through untouched.
		if (weightBonus <= 0) {
			return currentValue;
		}

		// A positive bonus replaces currentValue with its negative rather than subtracting from
		// it: a bonus of 2 yields -2, whatever the book weighed.
		return -weightBonus;
	}

}
