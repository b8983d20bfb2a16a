/*
 * Lowers shop prices of lore and skill books by the fraction in the player's
 * ReadingBookPriceReduction stat, acting as a shop-price item-stat interceptor.
 */
package modules.skills.interaction.reading;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;

public class ReadingBookPriceReduction extends ItemStatInterceptor {

	private final GameContextService service;

	public ReadingBookPriceReduction(GameContextService service) {
		super("ReadingBookPriceReduction", ItemStatInterceptorType.ShopPrice);
		this.service = service;
	}

	@Override
	public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
		Entity player = service.player;

		// only care about skill and lore books
		if (!item.isType("lorebook") && !item.isType("skillbook")) {
			return currentValue;
		}

		double reduction = player.statsComponent.getTotal("ReadingBookPriceReduction");

		// The stat is applied as a fraction and the result is rounded to a whole price. For
		// example, 120 with a reduction of 0.25 gives round(90.0) = 90, and a reduction of zero
		// only rounds the price.
		int price = (int) Math.round(currentValue * (1 - reduction));
		return price;
	}

}
