/*
 * After a cooking recipe is crafted, rolls each produced unit for a duplicate and reports any
 * successes in a notification. The chance is summed from three player stats. MealDuplicationChance
 * applies to multi-ingredient recipes. CookingPotDuplicationChance applies for boiling or stewing
 * requirements or outputs tagged "uses_pot". GremlinSpitDuplicationChance applies for
 * meat_preparation requirements or meat ingredients. Each success adds one unit to its stack in
 * place.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptor;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.AbilityUnlockedRequirement;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.Set;

public class PlayerDuplicatesMeal extends RecipeInterceptor {
	private final GameContextService service;

	public PlayerDuplicatesMeal(GameContextService service) {
		super("PlayerDuplicatesMeal");
		this.service = service;
	}

	/**
	 * Ingredient keys that count as meat for the spit bonus even when no meat_preparation
	 * requirement is present.
	 */
	private static final Set<String> meatIngredientSet = Set.of("mole_meat", "raw_insect_meat", "raw_meat");

	@Override
	public void execute(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> output) {
		var player = service.player;
		if(!recipe.isCategory("cooking"))
			return;
		if(output.isEmpty())
			return;

		double mealDuplicationChance = 0;
		// Single-ingredient recipes get no base chance, only the pot and spit bonuses.
		if(inputOption.ingredients.size() > 1)
			mealDuplicationChance += player.statsComponent.getTotal("MealDuplicationChance");

		boolean usesCookingPot = false;
		boolean usesGremlinSpit = false;
		for (var requirement : inputOption.requirements) {
			// Requirements are matched by their description string and then cast, so only ones
			// described as ability_unlocked are read as AbilityUnlockedRequirement.
			if(!requirement.description.equals("ability_unlocked"))
				continue;

			var abilityRequirement = (AbilityUnlockedRequirement)requirement;
			if(abilityRequirement.abilityKey.equals("boiling") || abilityRequirement.abilityKey.equals("stewing")) {
				usesCookingPot = true;
			}else if (abilityRequirement.abilityKey.equals("meat_preparation")) {
				usesGremlinSpit = true;
			}
		}
		boolean hasMeatIngredient = inputOption.ingredients.stream().anyMatch(x -> meatIngredientSet.contains(x.item.key));
		if(hasMeatIngredient) {
			usesGremlinSpit = true;
		}
		var potBonus = player.statsComponent.getTotal("CookingPotDuplicationChance");
		if(usesCookingPot)
			mealDuplicationChance += potBonus;
		var spitBonus = player.statsComponent.getTotal("GremlinSpitDuplicationChance");
		if(usesGremlinSpit)
			mealDuplicationChance += spitBonus;
		boolean potUsesMatch = output.stream().anyMatch(x -> x.itemData.tags.contains("uses_pot"));
		// Stops when the summed chance is not positive, unless some output is tagged uses_pot and
		// may still earn the pot bonus per stack.
		if(mealDuplicationChance <= 0 && !potUsesMatch)
			return;

		int duplicatedCount = 0;
		var percentString = new StringBuilder();
		for (var itemStack : output) {
			var itemDuplicationChance = mealDuplicationChance;
			// Adds the pot bonus per stack only when it was not already counted, so it applies
			// once: base 0.1 and pot 0.05 give 0.15 for a uses_pot stack either way.
			if(!usesCookingPot && itemStack.itemData.tags.contains("uses_pot"))
				itemDuplicationChance += potBonus;
			// The number of rolls is fixed at the stack's starting amount, so units added by
			// earlier rolls are not rolled again. Each success appends its percent to the list,
			// comma-separated after the first.
			for (int i = itemStack.amount; i > 0; i--) {
				if(Utils.roll(itemDuplicationChance)) {
					itemStack.amount++;
					if(++duplicatedCount > 1)
						percentString.append(", ");
					var percentChance = StringUtils.displayAsPercent(itemDuplicationChance);
					percentString.append(percentChance);
				}
			}
		}

		if(duplicatedCount <= 0)return;
		String duplicatedString;
		// Wording grows with the count: 1 gives "duplicated", 2 "twice!", 3 "thrice!!", and 5
		// gives "duplicated x5!!!!", with one exclamation mark fewer than the count.
		if(duplicatedCount == 1) {
			duplicatedString = "duplicated";
		}else if(duplicatedCount == 2) {
			duplicatedString = "duplicated twice!";
		}else if(duplicatedCount == 3) {
			duplicatedString = "duplicated thrice!!";
		}else {
			duplicatedString = StringUtils.format("duplicated x%1$d%2$s", duplicatedCount, "!".repeat(duplicatedCount - 1));
		}

		service.notificationService.addMessage(String.format("Meal %1$s (%2$s chance)", duplicatedString, percentString), NotificationType.Standard);
	}
}
