/*
 * Turns the string keys stored in loaded data into object references: item identify abilities and
 * recipes, skill level passives, item-type skills and weapon categories, and weapon-category
 * skills. It reads ItemBank, RecipeBank, AbilityBank, Skills, ItemTypes and WeaponCategoryBank, so
 * every one of them must be filled before this runs.
 */
package dot.loading.loaders;

import dot.data.abilities.AbilityBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemIdentifyInfo;
import dot.data.items.ItemType;
import dot.data.items.ItemTypes;
import dot.data.items.WeaponCategory;
import dot.data.items.WeaponCategoryBank;
import dot.data.recipes.RecipeBank;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;

public class ReferenceCleanup implements Loadable {

	@Override
	public String getDescription() {
		return JavaScanner.M("Preparing data");
	}

	@Override
	public void start(LoadingContext context) {
		ReferenceCleanup.referenceCleanup();
	}

	/**
	 * Static, so it can be called without a ReferenceCleanup instance as well as through start.
	 */
	public static void referenceCleanup() {
		// item references
		for (ItemData item : ItemBank.instance.items.values()) {
			ItemIdentifyInfo identityInfo = item.identifyInfo;
			if (identityInfo != null) {
				// Each raw key is resolved only when present; a null key leaves the resolved field
				// as it was.
				if (identityInfo._identifyAbilities != null) identityInfo.identifyAbilities = LoadUtil.readAbilities(identityInfo._identifyAbilities);
				if (identityInfo._identifyRecipe != null) identityInfo.identifyRecipe = RecipeBank.instance.items.get(identityInfo._identifyRecipe);
				// Clearing the raw keys means a second pass finds them null and keeps the
				// references already resolved.
				identityInfo._identifyAbilities = null;
				identityInfo._identifyRecipe = null;
			}
		}

		// skills
		for (SkillData skill : Skills.map.values()) {
			// Skills without a levelPassiveKey keep their existing levelPassive, and the ability
			// is looked up through getSafe.
			if (skill.levelPassiveKey != null) skill.levelPassive = AbilityBank.instance.getSafe(skill.levelPassiveKey);
		}

		// item types
		for (ItemType itemType : ItemTypes.instance.map.values()) {
			// Depends on Skills being fully populated, because the skill is looked up by key and
			// stored exactly as returned.
			if (itemType.associatedSkillKey != null) itemType.associatedSkill = Skills.get(itemType.associatedSkillKey);
			if (itemType.weaponCategoryKey != null) itemType.weaponCategory = WeaponCategoryBank.instance.get(itemType.weaponCategoryKey);
		}

		// weapon categories
		for (WeaponCategory weaponCategory : WeaponCategoryBank.instance.items.values()) {
			// Same key-to-reference pattern as above; categories without a skillKey are left
			// unchanged.
			if (weaponCategory.skillKey != null) weaponCategory.skill = Skills.get(weaponCategory.skillKey);
		}
	}
}
