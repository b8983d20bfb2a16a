/*
 * Identification check for potions and poisons. An item qualifies when its hidden identity is of
 * either type. It counts as identified when the player has unlocked that identity's identify
 * recipe or any of its identify abilities. No tooltip text is supplied.
 */
package modules.skills.interaction.alchemy;

import dot.GameContextService;
import dot.data.ItemIdentifyCheck;
import dot.data.items.ItemData;
import dot.data.items.ItemIdentifyInfo;
import dot.data.items.ItemStack;

public class PlayerIdentifiesPotion extends ItemIdentifyCheck
{
	private GameContextService service;
	
	public PlayerIdentifiesPotion(GameContextService service)
	{
		super("PlayerIdentifiesPotion");
		
		this.service = service;
	}
	
	@Override
	public boolean check(ItemStack item)
	{
		var playerRecipes = service.playerRecipes;
		var playerAbilities = service.playerAbilities;
		
		if (isRelevant(item) == false)
			return false;
		
		ItemData itemData = item.identifyItem.itemData;
		ItemIdentifyInfo identifyInfo = itemData.identifyInfo;
		
		if (identifyInfo.identifyRecipe != null)
		{
			// Recipes are matched by reference, not by equality; the same holds for abilities
			// below.
			boolean hasRecipe = playerRecipes.unlockedRecipes
				.stream()
				.anyMatch(x -> x == identifyInfo.identifyRecipe);
			
			if (hasRecipe)
				return true;
		}
		
		// An empty identifyAbilities list makes this false, leaving the recipe as the only route.
		boolean hasAbility = playerAbilities.unlockedAbilities
			.stream()
			.anyMatch(x -> identifyInfo.identifyAbilities.stream().anyMatch(y -> y == x));
		
		if (hasAbility)
			return true;
		
		return false;
	}
	
	@Override
	public boolean isRelevant(ItemStack item)
	{
		var identifyItem = item.identifyItem;
		if (identifyItem == null)
			return false;
		
		return
			identifyItem.itemData.isType("potion") || 
			identifyItem.itemData.isType("poison");
	}
	
	@Override
	public String getTooltipDescription(ItemStack item)
	{
		return null;
	}
}
