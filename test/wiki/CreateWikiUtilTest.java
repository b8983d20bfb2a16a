package wiki;

import dot.data.items.ItemBank;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CreateWikiUtilTest {

    /**
     * A recipe whose first option uses the item without an output, and whose second option has an
     * output but does not use the item, is not shown as making the second option's output from it.
     */
    @Test
    void usedInRecipesKeepsToTheOptionThatUsesTheItem() {
        WikiCreate.loadModules();
        RecipeCraftingOption usesItem = new RecipeCraftingOption();
        usesItem.ingredients.add(component("gold"));
        RecipeCraftingOption other = new RecipeCraftingOption();
        other.ingredients.add(component("bread"));
        other.output = component("cloth");
        Recipe recipe = new Recipe();
        recipe.key = "test_used_in_recipe";
        recipe.craftingOptions.add(usesItem);
        recipe.craftingOptions.add(other);
        RecipeBank.instance.items.put(recipe.key, recipe);
        try {
            String html = CreateWikiUtil.getUsedInRecipesHtml("gold");
            List<Map<String, Object>> data = CreateWikiUtil.getUsedInRecipesData("gold");
            assertFalse(data.stream().anyMatch(r -> "cloth".equals(r.get("outputKey"))), data.toString());
            // No option both uses gold and makes something, so the page says None.
            assertTrue(html.contains("recipe-used-none"), html);
        } finally {
            RecipeBank.instance.items.remove(recipe.key);
        }
    }

    private static RecipeComponent component(String itemKey) {
        RecipeComponent component = new RecipeComponent();
        component.item = ItemBank.instance.get(itemKey);
        component.amount = 1;
        return component;
    }
}
