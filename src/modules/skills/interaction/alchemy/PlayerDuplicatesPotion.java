/*
 * Acts on alchemy recipe output. It rolls every crafted unit against the player's
 * PotionDuplicationChance and adds one unit to its stack per success. It then posts one message
 * with the number of duplications and the chance listed once per success.
 */
package modules.skills.interaction.alchemy;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptor;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class PlayerDuplicatesPotion extends RecipeInterceptor
{
	private final GameContextService service;
	
	public PlayerDuplicatesPotion(GameContextService service)
	{
		super("PlayerDuplicatesPotion");
		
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
		
		var potionDuplicationChance = player.statsComponent.getTotal("PotionDuplicationChance");
		if (potionDuplicationChance <= 0)
			return;
		
		int duplicatedCount = 0;
		StringBuilder percentString = new StringBuilder();
		
		for (var itemStack : output)
		{
			// Counting down from the starting amount means units added during the loop are never
			// rolled, so a stack of 2 gains at most 2.
			for (int i = itemStack.amount; i > 0; i--)
			{
				
				if (Utils.roll(potionDuplicationChance))
				{
					itemStack.amount++;
					
					duplicatedCount ++;
					
					// A separator goes before every entry but the first, so two successes list the
					// chance twice, divided by a comma.
					if (duplicatedCount > 1)
						percentString.append(", ");
					
					String percentChance = StringUtils.displayAsPercent(potionDuplicationChance);
					percentString.append(percentChance);
				}
			}
		}
		
		if (duplicatedCount <= 0)
			return;
		
		String duplicatedString = null;
		if (duplicatedCount == 1)
		{
			duplicatedString = "duplicated";
		}
		else if (duplicatedCount == 2)
		{
			duplicatedString = "duplicated twice!";
		}
		else if (duplicatedCount == 3)
		{
			duplicatedString = "duplicated thrice!!";
		}
		else
		{
			// Four or more use the count plus one fewer exclamation marks than it, so 4 gives
			// "duplicated x4!!!".
			duplicatedString = StringUtils.format("duplicated x%1$d%2$s", duplicatedCount, "!".repeat(duplicatedCount - 1));
		}
		
		service.notificationService.addMessage(String.format(
			"Potion %1$s (%2$s chance)", 
			duplicatedString, percentString), 
			NotificationType.Standard);
	}
}
