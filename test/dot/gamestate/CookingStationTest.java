/*
 * Drives a running game through NewGame, wrapping every read and change of game state in
 * NewGame.onGameThread so it runs on the game loop's thread, while the assertions run on the test
 * thread. The test takes inventory counts after the station is used and again after the craft, and
 * checks only the difference. useNextToPlayer is static and package-visible so EnchantingTableTest
 * places its table the same way.
 */
package dot.gamestate;

import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.events.PlayerInputUseFeatureEvent;
import dot.gui.crafting.recipes.RecipePane;
import dot.mapgen3.Feature;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon, a cooking station placed next to the player is used as the player uses it (the feature's
 * interaction opens the cooking pane), and a known recipe is cooked through the call the pane's craft button makes.
 */
class CookingStationTest {

    @Test
    void cookingARecipeAtAStationGivesTheMealAndSpendsItsInputs() throws Exception {
        // start returns null if the dungeon with a waiting player is not reached within 240
        // seconds, so this check stops the test before any later call meets a null service.
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        // Only the first crafting option and its first ingredient are checked, so the counts below
        // cover that ingredient and the option's output alone.
        Recipe recipe = RecipeBank.instance.get("vegetable_stew");
        RecipeCraftingOption option = recipe.craftingOptions.get(0);
        ItemData input = option.ingredients.get(0).item;
        ItemData meal = option.output.item;

        NewGame.onGameThread(() -> {
            // The skill unlock, the stock of inputs and the use of the station share one
            // game-thread call, so the station is used with both already in place.
            service.playerExperienceService.unlockSkill(Skills.get("cooking"));
            // Three units are added on top of whatever the starting inventory holds; the craft
            // spends from this total.
            service.playerInventory.addItem(new InventoryItem(new ItemStack(input, 3)));
            useNextToPlayer(service, "cooking_station_north");
            return null;
        });
        assertTrue(service.playerRecipes.unlockedRecipes.contains(recipe), "the cooking skill teaches the recipe");

        // The counts are taken after the station is used and before the craft, so the only change
        // between the two snapshots is the craft's own.
        int[] before = NewGame.onGameThread(() -> new int[] {
                service.playerInventory.itemCount(input, false), service.playerInventory.itemCount(meal, false)});
        boolean paneOpen = NewGame.onGameThread(() -> GuiManager.Instance.items.stream().anyMatch(x -> x instanceof RecipePane));
        assertTrue(paneOpen, "using the station opens the cooking pane");

        NewGame.onGameThread(() -> {
            // The craft is called directly with the Cooking station type, the call the pane's
            // craft button makes, instead of clicking the button.
            service.recipeService.craftRecipe(recipe, option, CraftingStationType.Cooking);
            return null;
        });

        int[] after = NewGame.onGameThread(() -> new int[] {
                service.playerInventory.itemCount(input, false), service.playerInventory.itemCount(meal, false)});
        // For example, with 3 inputs and no meals before, an option taking 2 inputs and giving 1
        // meal expects 1 input and 1 meal after.
        assertEquals(before[0] - option.ingredients.get(0).amount, after[0], "the inputs are spent");
        assertEquals(before[1] + option.output.amount, after[1], "the meal is added");
    }

    /** On the game thread: places the feature on a free tile next to the player and uses it as the player does. */
    static Entity useNextToPlayer(GameContextService service, String featureKey) {
        // The four neighbours are tried in a fixed order (x+1, x-1, y+1, y-1) and the first
        // walkable one is used, so the station lands on the same side each time the map is the
        // same.
        MapPosition at = service.player.getMapPosition();
        MapPosition[] sides = {at.shift(1, 0), at.shift(-1, 0), at.shift(0, 1), at.shift(0, -1)};
        for (MapPosition side : sides) {
            if (service.activeMap.isWalkable(side.x, side.y)) {
                Entity station = service.entityCreationService.feature(Feature.get(featureKey), side);
                service.entityPlacerService.placeSimpleEntity(station);
                // Firing the event is what the player's use input does, so the feature's own
                // interaction runs, including opening its pane.
                EventBus.fire(new PlayerInputUseFeatureEvent(station, true));
                return station;
            }
        }
        // Thrown on the game thread, this error completes onGameThread's future exceptionally, so
        // the calling test fails with this message.
        throw new AssertionError("no free tile next to the player");
    }
}
