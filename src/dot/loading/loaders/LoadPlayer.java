/*
 * Creates a new player and resets all per-player state on the shared service. It replaces the
 * player entity, inventory, skills, recipes, books, abilities, enchantments, knowledge, item
 * cooldowns and dreams with new objects. It also clears the class selection and sets hunger to
 * 100.
 */
package dot.loading.loaders;

import dot.data.PlayerKnowledge;
import dot.data.abilities.PlayerAbilities;
import dot.data.dreams.PlayerDreams;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.recipes.PlayerRecipes;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.skills.PlayerBooks;
import dot.data.skills.PlayerSkills;
import dot.deployment.localization.JavaScanner;
import dot.items.PlayerInventory;
import dot.items.PlayerItemCooldowns;
import dot.loading.Loadable;

import dalrovel.map.MapPosition;

public class LoadPlayer implements Loadable {

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading player");
    }

    @Override
    public void start(LoadingContext context) {
        var entityCreationService = context.service.entityCreationService;
        var service = context.service;
        var playerBooks = context.service.playerBooks;
        // The player is created at map position (48, 48), with 100 passed to the entity service's
        // player method.
        service.player = entityCreationService.player(new MapPosition(48, 48), 100);

        service.playerClass = null;
        service.playerClassKey = null;
        service.playerClassText = null;

        // The inventory is built after the player because it takes the player's equipment
        // component.
        service.playerInventory = new PlayerInventory(service, service.player.equipmentComponent);

        service.playerSkills = new PlayerSkills();
        service.playerRecipes = new PlayerRecipes();
        service.playerBooks = new PlayerBooks();
        service.playerAbilities = new PlayerAbilities();
        service.playerEnchantments = new PlayerEnchantments();

        service.playerKnowledge = new PlayerKnowledge();
        service.playerItemCooldowns = new PlayerItemCooldowns();
        service.playerDreams = new PlayerDreams();

        service.playerHungerCount = 100;

        Recipe recipe;
        // The torch, arrow and bolt recipes are looked up by key in RecipeBank. They must already
        // be registered by module loading before this step runs.
        recipe = RecipeBank.instance.items.get("torch");
        service.playerRecipes.unlockedRecipes.add(recipe);

        recipe = RecipeBank.instance.items.get("arrow");
        service.playerRecipes.unlockedRecipes.add(recipe);

        recipe = RecipeBank.instance.items.get("bolt");
        service.playerRecipes.unlockedRecipes.add(recipe);
    }
}
