/*
 * Registers built-in data in code: every stat modifier type from DefinedStatModifiers, a "wingame"
 * immediate effect, and a "crafting" crafting category whose display text is the localizable
 * "Other".
 */
package dot.loading.loaders;

import dot.data.CraftingCategories;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.recipes.CraftingCategoryType;
import dot.deployment.localization.JavaScanner;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffects;
import dot.loading.Loadable;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class TempCleanup implements Loadable {

	@Override
	public String getDescription() {
		return JavaScanner.M("Preparing data");
	}

	@Override
	public void start(LoadingContext context) {

		preloadDefinedStats();
		ImmediateEffectBank.instance.put("wingame", ImmediateEffects.WinGame);
		CraftingCategories.instance.put("crafting", new CraftingCategoryType("Crafting",LocalizableText.T("Other")));
	}

	/**
	 * Each StatModifierType is registered through put(stat), which takes no separate key, so the
	 * registry derives the key from the object itself.
	 */
	private void preloadDefinedStats() {
		ArrayList<StatModifierType> list = DefinedStatModifiers.getList();
		for (StatModifierType stat : list) {
			StatModifierTypes.instance.put(stat);
		}
	}

}
