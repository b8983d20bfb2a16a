/*
 * Builds the "RewardRecipeUnlock" effect, which adds a recipe from the recipe bank to the player's
 * discovered recipes and fires a PlayerRecipeLearnedEvent. It uses the same checks as the ability
 * reward.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.engine.component.Entity;
import dot.events.PlayerRecipeLearnedEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class RewardRecipeUnlock implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("RewardRecipeUnlock", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        String key = params.getStr("recipe", "");

        var playerRecipes = gameContext.playerRecipes;

        // A recipe that is already unlocked or discovered returns false before the bank lookup, so
        // the list gets no duplicate and no event fires.
        if (playerRecipes.isRecipeUnlocked(key)) {
            return false; // recipe already unlocked
        }

        if (playerRecipes.isRecipeDiscovered(key)) {
            return false;
        }

        Recipe recipe = RecipeBank.instance.getSafe(key);
        if (recipe == null) {
            Logger.information("failed to find recipe " + key);
            return false;
        }

        // The recipe is added to the list before the event fires, so listeners already see it as
        // discovered.
        playerRecipes.discoveredRecipes.add(recipe);

        EventBus.fire(new PlayerRecipeLearnedEvent(recipe));

        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        String key = params.getStr("recipe", "");

        Recipe recipe = RecipeBank.instance.getSafe(key);
        // An unknown key gives a null description.
        if (recipe == null) {
            return null;
        }

        return "Discover " + recipe.name + " recipe";
    }
}
