/*
 * Recipe interceptor that can add one extra unit to the first output stack of a cooking recipe.
 * The chance is the player's "GremlinSpitDuplicationChance" stat total. It counts only when the
 * chosen option uses one of three raw meat items or requires the "meat_preparation" ability. One
 * roll decides the bonus, and on success a message shows the chance as a percent. The service is
 * kept from construction and read at execute time for the player and notifications.
 */
package modules.factions.gremlins.interaction;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptor;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.AbilityUnlockedRequirement;
import dot.interaction.notification.NotificationType;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class PlayerDuplicatesMealFromSpit extends RecipeInterceptor {

    /**
     * Held so that execute reads the current player rather than the one present at construction.
     */
    private final GameContextService service;

    public PlayerDuplicatesMealFromSpit(GameContextService service) {
        super("PlayerDuplicatesMealFromSpit");
        this.service = service;
    }

    public void execute(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station, ArrayList<ItemStack> output) {
        var player = service.player;
        var notificationService = service.notificationService;

        // only affect cooking recipes
        if (!recipe.isCategory("cooking")) return;

        // cannot duplicate if nothing was created
        if (output.isEmpty()) return;

        // first, calculate the chance of duplication
        double mealDuplicationChance = 0;

        {
            // Ingredients are matched by exact item key against these three entries only.
            var meatFoods = new ArrayList<String>();
            meatFoods.add("mole_meat");
            meatFoods.add("raw_insect_meat");
            meatFoods.add("raw_meat");

            boolean hasMeat = inputOption.ingredients.stream()
                    .anyMatch(x -> meatFoods.contains(x.item.key));

            // Requirements are first narrowed by description so that the cast below applies only
            // to those marked "ability_unlocked".
            boolean hasMeatPreparation = inputOption.requirements.stream()
                    .filter(x -> x.description.equals("ability_unlocked"))
                    .anyMatch(x -> ((AbilityUnlockedRequirement) x).abilityKey.equals("meat_preparation"));

            // Either condition is enough, and the stat is added once however many meat ingredients
            // are present.
            if (hasMeat || hasMeatPreparation) {

                // use the player's stat value as chance
                double bonus = player.statsComponent.getTotal("GremlinSpitDuplicationChance");
                // The chance starts at 0, so it equals the stat total; a stat of 0 or less ends
                // the method before any roll.
                mealDuplicationChance += bonus;
            }
        }

        // if chance not greater than 0%, do not duplicate
        if (mealDuplicationChance <= 0) return;

        // then, roll for duplication
        if (!Utils.roll(mealDuplicationChance)) return;

        // lastly, add one more of the meal item
        var firstItem = output.get(0);
        // Only the first stack grows, by exactly one: a 2-meal output becomes 3, and any other
        // stacks stay unchanged.
        firstItem.amount++;

        // The same chance that was rolled is formatted for the message, so the displayed figure
        // matches the roll.
        var percentChance = StringUtils.displayAsPercent(mealDuplicationChance);
        notificationService.addMessage(
                GameContextService.L("Gremlin Spit duplicates your meal (%1$s chance)", GameContextService.LocalizationDescription.__description__("%1$s is the chance in percents, e.g. \"25%\".")
                        , percentChance), NotificationType.Standard);
    }
}
