/*
 * Identification data for an item: whether it starts identified, its unidentified item form, the
 * consume text and effect, an identify recipe, identify abilities, and two string fields.
 */
package dot.data.items;

import dot.data.abilities.AbilityData;
import dot.data.recipes.Recipe;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ItemIdentifyInfo {
    public boolean startAsIdentified;

    public ItemData unidentifiedItem;

    public LocalizableText consumeText;

    public ImmediateEffectReference consumeEffect;

    public Recipe identifyRecipe;

    public ArrayList<AbilityData> identifyAbilities;

    public String _identifyAbilities;

    public String _identifyRecipe;

}
