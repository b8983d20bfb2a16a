/*
 * After a cooking recipe with at least three ingredients is crafted, rolls each produced unit
 * against CookingSuperbChance. Units that win become the item whose key adds "_superb". The output
 * list is edited in place: whole stacks change their item data, and partial stacks are split.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptor;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;

import dalrovel.Utils;

import java.util.ArrayList;

public class PlayerCooksSuperbMeal extends RecipeInterceptor {
	private final GameContextService service;

	public PlayerCooksSuperbMeal(GameContextService service) {
		// The second argument names PlayerDuplicatesMeal, the interceptor that adds extra units to
		// the same output list.
		super("PlayerCooksSuperbMeal", new String[] {"PlayerDuplicatesMeal"});
		this.service = service;
	}

	@Override
	public void execute(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> output) {
		var player = service.player;

		if(!recipe.isCategory("cooking"))
			return;
		if(output.isEmpty())
			return;
		if(inputOption.ingredients.size() < 3)
			return;

		double superbChance = player.statsComponent.getTotal("CookingSuperbChance");
		if(superbChance <= 0)
			return;
		// Iterates over a copy because new superb stacks are appended to output inside the loop,
		// and adding to a list while an enhanced for loop walks it raises
		// ConcurrentModificationException.
		ArrayList<ItemStack> outputCopy = new ArrayList<>(output);
		for(var itemStack : outputCopy) {
			// Items with no superb variant are skipped.
			var superbVersion = ItemBank.instance.getSafeWithWarning(itemStack.itemData.key + "_superb");
			if(superbVersion == null)
				continue;

			int superbCount = 0;
			for (int i = 0; i < itemStack.amount; i++) {
				if(Utils.roll(superbChance))
					superbCount++;
			}

			// Example: a stack of 3 with 1 success keeps 2 plain units and gains a new stack of 1
			// superb; 3 successes just switch the stack's item data.
			if(superbCount >= itemStack.amount) {
				itemStack.itemData = superbVersion;
			}else if(superbCount > 0) {
				itemStack.amount -= superbCount;
				output.add(new ItemStack(superbVersion, superbCount));
			}
		}
	}
}
