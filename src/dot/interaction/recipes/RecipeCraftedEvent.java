/*
 * Event payload fired after a craft. It records the recipe, the crafting option used, the station,
 * and the output stacks as they stand after recipe interceptors have run. The output list is the
 * one passed in, not a copy.
 */
package dot.interaction.recipes;

import dot.data.CraftingStationType;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;

import java.util.ArrayList;

public class RecipeCraftedEvent {

  public final Recipe recipe;
  public final RecipeCraftingOption inputOption;
  public final CraftingStationType station;
  public final ArrayList<ItemStack> outputItems;

  public RecipeCraftedEvent(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> outputItems) {
    this.recipe = recipe;
    this.inputOption = inputOption;
    this.station = station;
    this.outputItems = outputItems;
  }
}
