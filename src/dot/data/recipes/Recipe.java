package dot.data.recipes;

import dot.data.CraftingStationType;
import dot.data.abilities.ItemUnlockData;
import dot.data.items.ItemData;
import dot.data.skills.SkillData;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

/**
 * A piece of data describing a recipe a player can craft, like "Firelands Helmet".
 *
 */
public class Recipe {

	public String key;
	public String name;
	public LocalizableText nameText;
	public String description;
	public LocalizableText descriptionText;
	public CraftingStationType station;
	public CraftingCategoryType craftingCategory;
	public SkillData skill;
	public ArrayList<RecipeCraftingOption> craftingOptions = new ArrayList<>();
	public int experienceGain;
	public ItemUnlockData unlockInfo;
	public String instructions;
	public LocalizableText instructionsText;
	public String sound;
	public String subType;

	/**
	 * @return True if this recipe is in the indicated category (e.g. "consumable")
	 */
	public boolean isCategory(String value) {
		// The category key is lower-cased but value is not, so value must be passed in lower case
		// to match.
		if (craftingCategory == null) {
			return false;
		}
		return craftingCategory.key.toLowerCase().equals(value);
	}

	public ItemData getOutputItem() {
		// Only the first crafting option defines the output. The result is null when there are no
		// options or that option has no output.
		if (craftingOptions.isEmpty()) {
			return null;
		}
		var first = craftingOptions.get(0);
		if (first.output == null) {
			return null;
		}
		return first.output.item;
	}

}
