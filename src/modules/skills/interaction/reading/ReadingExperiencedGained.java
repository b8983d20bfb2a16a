/*
 * Registers a recipe interceptor named ReadingExperiencedGained that holds the shared game
 * context. Its execute hook receives the recipe, the chosen option, the station and the output
 * list, and leaves all of them unchanged.
 */
package modules.skills.interaction.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptor;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;

import java.util.ArrayList;

public class ReadingExperiencedGained extends RecipeInterceptor {

	private final GameContextService service;

	public ReadingExperiencedGained(GameContextService service) {
		super("ReadingExperiencedGained");
		this.service = service;
	}

	@Override
	public void execute(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station,
			ArrayList<ItemStack> output) {
	}

}
