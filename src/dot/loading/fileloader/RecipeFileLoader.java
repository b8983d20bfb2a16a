/*
 * Builds Recipe objects from a recipes XML file and registers each in RecipeBank once it is fully
 * read. Every recipe needs a crafting options block, and each option needs an ingredients list and
 * an output. A missing one throws RuntimeException naming the recipe key, and because the bank
 * insert comes last, that recipe is never registered. Items are resolved through ItemBank, so item
 * definitions must be in that bank first for those lookups to find them.
 */
package dot.loading.fileloader;

import dot.data.CraftingCategories;
import dot.data.CraftingStationType;
import dot.data.debug.GameSettings;
import dot.data.items.ItemBank;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.skills.Skills;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.loaders.LoadUtil;
import dot.loading.xml.recipes.RecipeCraftingOptionXml;
import dot.loading.xml.recipes.RecipeIngredientXml;
import dot.loading.xml.recipes.RecipeXml;
import dot.loading.xml.recipes.RecipesXml;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

public class RecipeFileLoader implements IFileLoader
{
    private String file;

    public RecipeFileLoader(String file)
    {
        this.file = file;
    }

    /**
     * Leaves file null, so getFile returns null; this form works with load(RecipeXml), which needs
     * no file.
     */
    public RecipeFileLoader()
    {

    }

    @Override
    public String getFile()
    {
        return this.file;
    }

    @Override
    public void load()
    {
        RecipesXml data = null;
        if (GameSettings.outsideLoad)
        {
            data = StringUtils.readXmlOutside("modules/" + this.file, RecipesXml.class);
        }
        else
        {
            data = CacheLoadUtil.loadXmlFile(this.file, RecipesXml.class);
        }

        for (RecipeXml recipeXml : data.Recipes)
        {
            this.load(recipeXml);
        }
    }

    public void load(RecipeXml recipeXml)
    {
        Recipe newRecipe = new Recipe();

        newRecipe.key = recipeXml.key;
        newRecipe.name = recipeXml.name;
        // The raw name is kept alongside its LocalizableText form. Description and instructions
        // likewise keep both a plain and a localizable version built from the same XML text.
        newRecipe.nameText = LocalizableText.T(recipeXml.name);
        newRecipe.description = StringUtils.loadXmlText(recipeXml.description);
        newRecipe.descriptionText = StringUtils.loadXmlLocalizableText(recipeXml.description);
        newRecipe.instructions = StringUtils.loadXmlText(recipeXml.instructions);
        newRecipe.instructionsText = StringUtils.loadXmlLocalizableText(recipeXml.instructions);
        newRecipe.station = CraftingStationType.get(recipeXml.craftingStation);
        newRecipe.craftingCategory = CraftingCategories.instance.get(recipeXml.craftingCategory);
        newRecipe.unlockInfo = LoadUtil.readUnlockInfo(recipeXml.unlockInfo);

        // A skill of "none" is treated the same as no skill, which leaves the field unset rather
        // than looking it up in Skills.
        if (recipeXml.skill != null && !recipeXml.skill.equals("none"))
        {
            newRecipe.skill = Skills.get(recipeXml.skill);
        }

        if (recipeXml.sound != null)
        {
            newRecipe.sound = recipeXml.sound;
        }

        if (recipeXml.subType != null)
        {
            newRecipe.subType = recipeXml.subType;
        }
        else
        {
            newRecipe.subType = "Recipes";

        }

        // Experience defaults to 5. A given value is trimmed before parsing, so " 12 " yields 12,
        // while non-numeric text throws NumberFormatException.
        if (recipeXml.experienceGain == null)
        {
            newRecipe.experienceGain = 5;
        }
        else
        {
            newRecipe.experienceGain = Integer.parseInt(recipeXml.experienceGain.trim());
        }

        this.readCraftingOptions(recipeXml, newRecipe);

        RecipeBank.instance.put(newRecipe.key, newRecipe);
    }

    private void readCraftingOptions(RecipeXml recipeXml, Recipe recipe)
    {
        // Both the wrapper element and its inner array are checked, and either one being null
        // gives the same message.
        if (recipeXml.craftingOptions == null)
        {
            throw new RuntimeException("Recipe " + recipe.key + " is missing crafting options");
        }
        if (recipeXml.craftingOptions.craftingOption == null)
        {
            throw new RuntimeException("Recipe " + recipe.key + " is missing crafting options");
        }

        for (RecipeCraftingOptionXml craftingOptionXml : recipeXml.craftingOptions.craftingOption)
        {
            this.readCraftingOptions(craftingOptionXml, recipe);
        }
    }

    private void readCraftingOptions(RecipeCraftingOptionXml craftingOptionXml, Recipe recipe)
    {
        RecipeCraftingOption inputOption = new RecipeCraftingOption();

        if (craftingOptionXml.ingredients == null)
        {
            throw new RuntimeException("Recipe " + recipe.key + " contains an crafting option with no ingredients");
        }
        if (craftingOptionXml.ingredients.ingredients == null)
        {
            throw new RuntimeException("Recipe " + recipe.key + " contains an crafting option with no ingredients");
        }

        // Requirements are optional; without them the option's requirements field is left as
        // constructed.
        if (craftingOptionXml.requirements != null)
        {
            inputOption.requirements = LoadUtil.readRequirements(craftingOptionXml.requirements);
        }

        for (RecipeIngredientXml ingredientXml : craftingOptionXml.ingredients.ingredients)
        {
            RecipeComponent ingredient = new RecipeComponent();
            ingredient.item = ItemBank.instance.get(ingredientXml.key);
            ingredient.amount = ingredientXml.amount;
            // An amount of 0 is raised to 1, so an ingredient written with amount 0 still costs
            // one item.
            if (ingredient.amount == 0)
            {
                ingredient.amount = 1;
            }
            inputOption.ingredients.add(ingredient);
        }

        this.readOutput(craftingOptionXml, inputOption, recipe);

        // The option is added only after readOutput has set its output, so every option in the
        // recipe has an output.
        recipe.craftingOptions.add(inputOption);
    }

    private void readOutput(RecipeCraftingOptionXml inputOptionXml, RecipeCraftingOption craftingOption, Recipe recipe)
    {
        if (inputOptionXml.output == null)
        {
            throw new RuntimeException("Recipe " + recipe.key + " is missing output");
        }
        RecipeComponent output = new RecipeComponent();
        output.item = ItemBank.instance.get(inputOptionXml.output.key);
        output.amount = inputOptionXml.output.amount;

        // As with ingredients, an output amount of 0 becomes 1. Any other value, including a
        // negative one, passes through unchanged.
        if (output.amount == 0)
        {
            output.amount = 1;
        }
        craftingOption.output = output;
    }
}
