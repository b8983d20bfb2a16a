/*
 * Carries a recipe that has been learned.
 */
package dot.events;

import dot.data.recipes.Recipe;

public class RecipeLearnedEvent {

	public final Recipe recipe;

	public RecipeLearnedEvent(Recipe recipe) {
		this.recipe = recipe;
	}

}
