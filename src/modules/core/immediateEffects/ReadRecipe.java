/*
 * Handles reading a recipe item and teaching its recipe to the player. execute passes a chain of
 * guards in order: the item-use check, the item key, the recipe key and recipe lookup, the
 * recipe's skill, and then whether the recipe is already discovered or known. Any failed guard
 * returns false with a message and leaves the item in the inventory. On success it adds the recipe
 * to the unlocked list, fires a learned event, notifies the player, removes one item and fires a
 * consumed event. create wraps this factory in an ImmediateEffect named "ReadRecipe".
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.recipes.PlayerRecipes;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeBank;
import dot.data.skills.PlayerBooks;
import dot.engine.component.Entity;
import dot.events.PlayerRecipeLearnedEvent;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import java.awt.Color;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class ReadRecipe implements ImmediateEffectFactory
{


    public ReadRecipe()
    {
    }

    public ImmediateEffect create()
    {
        return new ImmediateEffect("ReadRecipe", this);
    }

    /**
     * Returns true only on the single path that teaches the recipe and removes one copy of the
     * item; every earlier return is false.
     */
    public boolean execute(GameContextService service, Entity source, Params params)
    {
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        NotificationService notificationService = service.notificationService;
        Entity player = service.player;
        PlayerBooks playerBooks = service.playerBooks;
        PlayerRecipes playerRecipes = service.playerRecipes;

        // Whether the item may be used at all is decided by ItemInteractionService before any
        // params are read, so a refusal here has no side effects.
        boolean playerCanUseItem = itemInteractionService.useItemChecks();
        if (!playerCanUseItem) return false;

        String itemKey = params.getStr("item");
        if (itemKey == null)
        {
            return false;
        }

        ItemData item = ItemBank.instance.get(itemKey);
        if (item == null) return false;

        // A missing recipe key or one RecipeBank cannot resolve both count as a blank recipe: the
        // item is still marked studied, but nothing is learned or consumed.
        String recipeKey = params.getStr("recipe");
        if (recipeKey == null)
        {
            // Blank
            notificationService.addMessage(L("The recipe is blank! There is nothing to learn."),
                    NotificationType.Standard);
            playerBooks.markAsStudied(item.key);
            return false;
        }

        Recipe recipe = RecipeBank.instance.getSafe(recipeKey);
        if (recipe == null)
        {
            // Blank
            notificationService.addMessage(L("The recipe is blank! There is nothing to learn."),
                    NotificationType.Standard);
            playerBooks.markAsStudied(item.key);
            return false;
        }

        // The skill gate runs before markAsStudied, so an item whose recipe needs a locked skill
        // stays unstudied and can be tried again after the skill is unlocked.
        if (recipe.skill != null)
        {
            boolean isUnlocked = service.playerSkills.isUnlocked(recipe.skill);
            if (!isUnlocked)
            {
                notificationService.addMessage(L("Requires the %1$s skill to be unlocked.",
                        __description__("%1$s is the name of the skill, e.g. \"Cooking\"."),
                        recipe.skill.nameText),
                        NotificationType.Standard);
                return false;
            }
        }

        // Marking the item studied before the duplicate checks means rereading a recipe the player
        // already has still records the item as studied.
        playerBooks.markAsStudied(item.key);

        boolean alreadyDiscovered = playerRecipes.isRecipeDiscovered(recipeKey);
        if (alreadyDiscovered)
        {
            notificationService.addMessage(L("You've already discovered this recipe."),
                    NotificationType.Standard);
            return false;
        }

        boolean alreadyUnlocked = playerRecipes.isRecipeUnlocked(recipeKey);
        if (alreadyUnlocked)
        {
            notificationService.addMessage(L("You already know this recipe."),
                    NotificationType.Standard);
            return false;
        }


        // The recipe is added straight to unlockedRecipes, and the learned event is fired only
        // after that, so listeners already see the recipe as known.
        playerRecipes.unlockedRecipes.add(recipe);
        EventBus.fire(new PlayerRecipeLearnedEvent(recipe));


        notificationService.addMessage(L("You add the %1$s recipe to your book of recipes.",
                __description__("%1$s is the name of the recipe."),
                recipe.nameText),
                NotificationType.Standard);

        service.overheadTextService.createOverheadText(L("%1$s recipe added", recipe.nameText), new Color(0xEE6CFC));
        playerBooks.markAsStudied(item.key);
        // Exactly one copy is removed, and only here, followed by the consumed event for the
        // player entity.
        service.playerInventory.removeItem(item, 1);
        EventBus.fire(new PlayerConsumedItemEvent(item, player));
        return true;
    }

    public String getDescription(GameContextService service, Params params)
    {
        return null;
    }


}
