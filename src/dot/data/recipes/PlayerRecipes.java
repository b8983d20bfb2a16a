package dot.data.recipes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Stores the player's recipes that he knows how to craft.
 *
 */
public class PlayerRecipes implements Serializable {

	/**
	 *  Defines the version information for this class. <br>
	 *  Increment this field if you change the object incompatibly with older versions.
	 */
	private static final long serialVersionUID = -8813476233687293629L;

	public transient ArrayList<Recipe> unlockedRecipes = new ArrayList<>();
	public transient ArrayList<Recipe> discoveredRecipes = new ArrayList<>();

	// ============================================================================================================|

	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// Fields must be read back in the order writeObject wrote them: default fields, then
		// unlocked keys, then discovered keys.
		input.defaultReadObject();

		// Transient fields are not initialized on deserialization, and the recipes are stored as ";"-separated keys.
		if (unlockedRecipes == null) {
			unlockedRecipes = new ArrayList<>();
		}
		// Keys missing from RecipeBank are dropped silently, so RecipeBank must be loaded before a
		// save is read.
		var recipesStr = input.readUTF();
		var recipes = recipesStr.split(";");
		for (var recipe : recipes) {
			// An empty list was written as "", which splits into one blank entry that is skipped
			// here.
			if (recipe == null || recipe.isBlank()) {
				continue;
			}
			var matchingRecipe = RecipeBank.instance.getSafe(recipe);
			if (matchingRecipe != null) {
				unlockedRecipes.add(matchingRecipe);
			}
		}

		if (discoveredRecipes == null) {
			discoveredRecipes = new ArrayList<>();
		}
		var recipesStr2 = input.readUTF();
		var recipes2 = recipesStr2.split(";");
		for (var recipe : recipes2) {
			if (recipe == null || recipe.isBlank()) {
				continue;
			}
			var matchingRecipe = RecipeBank.instance.getSafe(recipe);
			if (matchingRecipe != null) {
				discoveredRecipes.add(matchingRecipe);
			}
		}
	}

	private void writeObject(ObjectOutputStream output) throws IOException {
		// Only keys are written, so a key containing ";" would split into two keys on load.
		// writeUTF throws if the encoded text exceeds 65535 bytes.
		output.defaultWriteObject();

		var recipesStr = unlockedRecipes.stream().map(x -> x.key).collect(Collectors.joining(";"));
		output.writeUTF(recipesStr);

		var recipesStr2 = discoveredRecipes.stream().map(x -> x.key).collect(Collectors.joining(";"));
		output.writeUTF(recipesStr2);
	}

	/**
	 *
	 * @param recipeKey - The key of the recipe to check.
	 * @return True if the player knows this recipe and can craft it.
	 */
	public boolean isRecipeUnlocked(String recipeKey) {
		// Matches by exact key. An empty list or a null key gives false.
		var isLearned = unlockedRecipes.stream().anyMatch(x -> x.key.equals(recipeKey));
		if (isLearned) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * @param recipeKey - The key of the recipe to check.
	 * @return True if the player at least knows of the recipe and knows what it'd do if he'd learn it.
	 */
	public boolean isRecipeDiscovered(String recipeKey) {
		// Discovery is tracked separately, so a recipe can be discovered without being unlocked.
		var isDiscovered = discoveredRecipes.stream().anyMatch(x -> x.key.equals(recipeKey));
		if (isDiscovered) {
			return true;
		}
		return false;
	}

}
