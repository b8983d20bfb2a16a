/*
 * One way to craft a recipe: its ingredient components, the single output component, and a list of
 * requirements.
 */
package dot.data.recipes;

import dot.data.requirements.Requirement;

import java.util.ArrayList;

public class RecipeCraftingOption {

	public ArrayList<RecipeComponent> ingredients = new ArrayList<>();
	public RecipeComponent output;

	public ArrayList<Requirement> requirements;

	public RecipeCraftingOption() {

	}

}
