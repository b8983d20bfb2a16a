/*
 * Carries the recipe the player has just learned.
 */
package dot.events;

import dot.data.recipes.Recipe;

public class PlayerRecipeLearnedEvent {

	public final Recipe recipe;

	public PlayerRecipeLearnedEvent(Recipe recipe) {
		this.recipe = recipe;
	}

}
