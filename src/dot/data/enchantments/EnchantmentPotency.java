/*
 * One tier of an enchantment, with a level requirement and an ingredient list; the effective
 * requirement is lowered by the player's EnchantingPotencyReduction stat.
 */
package dot.data.enchantments;

import dot.GameContextService;
import dot.data.recipes.RecipeComponent;
import dot.engine.component.StatsComponent;

import java.util.ArrayList;

public class EnchantmentPotency {
	public int tier;
	public int requiredLevel;
	public ArrayList<RecipeComponent> ingredients;
	{
		ingredients = new ArrayList<RecipeComponent>();
	}
	
	public int getRequiredLevel(GameContextService contextService) {
		StatsComponent playerStats = contextService.player.statsComponent;
		
		int amount = this.requiredLevel;
		double potencyReduction = playerStats.getTotal("EnchantingPotencyReduction");
		// The cast truncates toward zero, e.g. 10 - 2.5 = 7.5 gives 7, and any result below 1 is
		// raised to 1.
		amount = (int) (amount - potencyReduction);
		
		if (amount < 1) {
			amount = 1;
		}
		
		return amount;
	}
}
