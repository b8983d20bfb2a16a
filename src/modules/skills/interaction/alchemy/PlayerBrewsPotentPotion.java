/*
 * Acts on alchemy recipe output. It rolls each crafted unit against the player's
 * AlchemyPotencyChance and turns successes into the item's "_potent" variant from the item bank.
 * Output from other categories, empty output and a non-positive chance are left untouched.
 */
package modules.skills.interaction.alchemy;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptor;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;

import dalrovel.Utils;

import java.util.ArrayList;

public class PlayerBrewsPotentPotion extends RecipeInterceptor
{
	private final GameContextService service;
	
	public PlayerBrewsPotentPotion(GameContextService service)
	{
		super("PlayerBrewsPotentPotion", new String[] { "PlayerDuplicatesPotion" });
		
		this.service = service;
	}
	
	@Override
	public void execute(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> output)
	{
		var player = service.player;
		
		if (recipe.isCategory("alchemy") == false)
			return;
		
		if (output.isEmpty())
			return;
		
		var potentChance = player.statsComponent.getTotal("AlchemyPotencyChance");
		if (potentChance <= 0)
			return;
		
		// Iterate a copy, since potent stacks are appended to the output
		var outputCopy = new ArrayList<>(output);
		
		for (var itemStack : outputCopy)
		{
			// Items with no potent entry in the bank are skipped and keep their rolls unspent.
			var potentVersion = ItemBank.instance.getSafeWithWarning(itemStack.itemData.key + "_potent");
			if (potentVersion == null)
				continue;
			
			var potentCount = 0;
			// One roll per unit. For example, 3 potions with 2 successes leave a stack of 1 plain
			// potion and append a new stack of 2 potent ones.
			for (int i = 0; i < itemStack.amount; i++)
			{
				if (Utils.roll(potentChance))
					potentCount++;
			}
			
			// When every unit succeeds, the stack is switched to the potent data in place rather
			// than split.
			if (potentCount >= itemStack.amount)
			{
				itemStack.itemData = potentVersion;
			}
			else if (potentCount > 0)
			{
				itemStack.amount -= potentCount;
				
				output.add(new ItemStack(potentVersion, potentCount));
			}
		}
	}
}
