/*
 * Decides whether the player can craft a recipe, and performs the craft. The public can-craft
 * queries run the station, ingredient and special-requirement checks silently. craftRecipe runs
 * the same checks with messages and sounds on and stops at the first failure. A successful craft
 * consumes ingredients through the reachable-items service and builds the output stack. Recipe
 * interceptors may then modify the output list. Every resulting stack is added to the player
 * inventory with a notification, a crafted event is fired, and experience and wisdom are granted
 * based on the recipe's category.
 */
package dot.interaction.recipes;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.RecipeInterceptors;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.Requirement;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.player.PlayerExperienceService;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

public class RecipeService {

  private final GameContextService service;

  public RecipeService(GameContextService gameContextService) {
    service = gameContextService;
  }

  /**
   * With a non-negative index, only that option is checked, and an out-of-range index gives false.
   * With a negative index such as -1, the result is true when the station matches and any option
   * is craftable.
   */
  public boolean canCraftRecipe(@NotNull Recipe recipe, CraftingStationType station, int craftingOptionIndex) {
    ArrayList<RecipeCraftingOption> craftingOptions = recipe.craftingOptions;
    if (craftingOptionIndex >= 0) {
      if (craftingOptionIndex >= craftingOptions.size()) return false;
      RecipeCraftingOption option = craftingOptions.get(craftingOptionIndex);
      return canCraftRecipe(recipe, option, station);
    }

    boolean hasStation = hasStation(recipe, station, false);
    if (!hasStation) return false;

    for (RecipeCraftingOption inputOption : craftingOptions) {
      boolean canCraftOption = canCraftRecipeOption(recipe, inputOption);
      if (canCraftOption) return true;
    }

    return false;
  }

  public boolean canCraftRecipe(@NotNull Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station) {
    boolean hasStation = hasStation(recipe, station, false);
    if (!hasStation) return false;

    boolean canCraftOption = canCraftRecipeOption(recipe, inputOption);
    if (!canCraftOption) return false;

    return true;
  }

  /**
   * Checks ingredients before special requirements; the station is not considered here.
   */
  public boolean canCraftRecipeOption(@NotNull Recipe recipe, RecipeCraftingOption inputOption) {
    boolean hasIngredients = hasIngredients(recipe, inputOption, false);
    if (!hasIngredients) return false;

    boolean hasSpecialRequirements = hasSpecialRequirements(recipe, inputOption, false);
    if (!hasSpecialRequirements) return false;

    return true;
  }

  /**
   * Checks run in the order station, special requirements, then ingredients. At most one failure
   * message is shown, and nothing is consumed unless all three pass.
   */
  public void craftRecipe(Recipe recipe, RecipeCraftingOption inputOption, CraftingStationType station) {
    NotificationService notificationService = service.notificationService;
    Entity player = service.player;
    PlayerInventory playerInventory = service.playerInventory;

    boolean hasStation = hasStation(recipe, station, true);
    if (!hasStation) return;

    boolean hasSpecialRequirements = hasSpecialRequirements(recipe, inputOption, true);
    if (!hasSpecialRequirements) return;

    boolean hasIngredients = hasIngredients(recipe, inputOption, true);
    if (!hasIngredients) return;

    // Cooking uses up ingredients, with a percentage chance per ingredient to not.
    double stat = player.statsComponent.getTotal("SaveCookingIngredient");
    for (RecipeComponent ingredient : inputOption.ingredients) {
      if (recipe.isCategory("cooking") && Utils.roll(stat)) continue;
      service.reachableItemsService.consume(ingredient.item, ingredient.amount);
    }

    ItemStack itemStack = new ItemStack(inputOption.output.item, inputOption.output.amount);
    ArrayList<ItemStack> outputItems = new ArrayList<>();
    outputItems.add(itemStack);

    // The list is handed to the interceptors. The inventory, the notifications and the event all
    // use whatever the list holds after apply returns.
    RecipeInterceptors.instance.apply(recipe, inputOption, station, outputItems);

    for (ItemStack outputItem : outputItems) {
      InventoryItem inventoryItem = new InventoryItem(outputItem);
      playerInventory.addItem(inventoryItem);

      // Stacks above one use the "Nx" message form; amounts of one or less use the plain form.
      if (outputItem.amount > 1) {
        notificationService.addMessage(L("%1$sx %2$s added to inventory.",
          __description__("%1$s is the amount of items, e.g. \"2\".\n\n" +
            "%2$s is the name of the item, e.g. \"Antidote\".\n\n" +
            "E.g. \"2x Antidote added to inventory.\".\n"),
          outputItem.amount, outputItem.itemData.nameText
        ), NotificationType.Standard);
      } else {
        notificationService.addMessage(L("%1$s added to inventory.",
          __description__("%1$s is the name of the item, e.g. \"Antidote\"."),
          outputItem.itemData.nameText
        ), NotificationType.Standard);
      }
    }

    // Fired after the items are in the inventory and before experience is granted.
    EventBus.fire(new RecipeCraftedEvent(recipe, inputOption, station, outputItems));

    XpReward reward = getExperienceReward(recipe, inputOption);
    // A null reward, from a knowledge-skill recipe or a non-positive default experience, ends the
    // craft without experience or wisdom.
    if (reward == null) return;

    rewardExperience(reward);
  }

  /**
   * When both gains are positive, experience and wisdom are granted together. When only wisdom is
   * positive, wisdom is granted alone. Default rewards for skill-less recipes carry a null skill
   * key and zero xp, so they take the wisdom-only branch.
   */
  private void rewardExperience(XpReward reward) {
    PlayerExperienceService playerExperienceService = service.playerExperienceService;

    if (reward.xpGain > 0 && reward.wisdomGain > 0) {
      playerExperienceService.gainExperienceAndWisdom(reward.skillKey, reward.xpGain, reward.textLogReason, reward.wisdomGain, reward.dreamSource);
    } else if (reward.wisdomGain > 0){
      playerExperienceService.gainWisdom(reward.wisdomGain, reward.dreamSource, reward.textLogReason);
    }
  }

  /**
   * Knowledge-skill recipes yield no reward. Cooking is tested before alchemy, so a recipe in both
   * categories is rewarded as cooking. All other recipes use the recipe's own experienceGain.
   */
  public XpReward getExperienceReward(Recipe recipe, RecipeCraftingOption inputOption) {
    if (recipe.skill != null && recipe.skill.is("knowledge")) return null;

    if (recipe.isCategory("cooking")) {
      return getCookingExperienceReward(recipe, inputOption);
    } else if (recipe.isCategory("alchemy")) {
      return getAlchemyExperienceReward(recipe, inputOption);
    } else {
      return getDefaultExperienceReward(recipe, inputOption);
    }
  }

  private XpReward getAlchemyExperienceReward(Recipe recipe, RecipeCraftingOption inputOption) {
    Entity player = service.player;
    PlayerExperienceService playerExperienceService = service.playerExperienceService;

    // Example: 3 ingredients give 34 xp and 13.6 wisdom (34 × 0.4). With CraftingWisdomBonus 0.5,
    // wisdom becomes 20.4. Zero ingredients keep the base 4 xp.
    int ingredientCount = inputOption.ingredients.size();
    int xpInt = 4;
    if (ingredientCount == 1) xpInt = 10;
    else if (ingredientCount == 2) xpInt = 18;
    else if (ingredientCount == 3) xpInt = 34;
    else if (ingredientCount > 3) xpInt = 52;

    LocalizableText experienceReason = playerExperienceService.getBrewingReason(recipe);

    double wisdom = xpInt * 0.4;

    // Bonus wisdom from the CraftingWisdomBonus stat
    double bonus = player.statsComponent.getTotal("CraftingWisdomBonus");
    if (bonus != 0) {
      wisdom *= 1 + bonus;
    }

    return new XpReward("alchemy", xpInt, experienceReason, wisdom, LocalizableText.T("brewing potions"));
  }
  private XpReward getCookingExperienceReward(Recipe recipe, RecipeCraftingOption inputOption) {
    Entity player = service.player;
    PlayerExperienceService playerExperienceService = service.playerExperienceService;

    // Same shape as the alchemy table, with lower values and a 0.3 wisdom factor. Two ingredients
    // give 10 xp and 3.0 wisdom before any bonus.
    int ingredientCount = inputOption.ingredients.size();
    int xpInt = 4;
    if (ingredientCount == 1) xpInt = 6;
    else if (ingredientCount == 2) xpInt = 10;
    else if (ingredientCount == 3) xpInt = 18;
    else if (ingredientCount > 3) xpInt = 24;

    LocalizableText experienceReason = playerExperienceService.getCookingReason(recipe);

    double wisdom = xpInt * 0.3;

    // Bonus wisdom from the CraftingWisdomBonus stat
    double bonus = player.statsComponent.getTotal("CraftingWisdomBonus");
    if (bonus != 0) {
      wisdom *= 1 + bonus;
    }

    return new XpReward("cooking", xpInt, experienceReason, wisdom, LocalizableText.T("cooking food"));
  }
  private XpReward getDefaultExperienceReward(Recipe recipe, RecipeCraftingOption inputOption) {
    PlayerExperienceService playerExperienceService = service.playerExperienceService;

    // Example: an experienceGain of 20 gives 6.0 wisdom. When experience is not positive, the
    // computed wisdom is discarded by the early return below.
    int experience = recipe.experienceGain;
    LocalizableText experienceText = playerExperienceService.getRecipeCraftedReason(recipe);

    // Wisdom awarded based on the XP award.
    float wisdom = experience * 0.3F;

    LocalizableText wisdomText = LocalizableText.T("crafting");

    if (experience <= 0) return null;

    String skillKey;
    double skillXp;
    // A recipe without a skill still gives wisdom, but it carries a null skill key and zero skill
    // xp.
    if (recipe.skill != null) {
      skillKey = recipe.skill.key;
      skillXp = experience;
    } else {
      skillKey = null;
      skillXp = 0;
    }

    return new XpReward(skillKey, skillXp, experienceText, wisdom, wisdomText);
  }
  /**
   * A recipe station of None accepts any station passed in. Otherwise the caller's station must
   * equal the recipe's. The message and sound appear only on failure with showMessage set.
   */
  public boolean hasStation(Recipe recipe, CraftingStationType station, boolean showMessage) {
    if (recipe.station == CraftingStationType.None) return true;

    if (recipe.station == station) return true;

    if (showMessage) {
      service.notificationService.addMessage(L("Recipe requires a %1$s.",
              __description__("%1$s is the name of the station, e.g. \"Workbench\"."), recipe.station.nameText),
          NotificationType.InvalidAction);
      service.soundService.playSound("invalid_input");
    }
    return false;
  }
  /**
   * True if at least one crafting option meets its special requirements; a recipe with no options
   * returns false.
   */
  public boolean hasSpecialRequirements(Recipe recipe) {
    for (RecipeCraftingOption craftingOption : recipe.craftingOptions) {
      boolean hasSpecialRequirements = hasSpecialRequirements(recipe, craftingOption, false);
      if (hasSpecialRequirements) return true;
    }
    return false;
  }
  private boolean hasSpecialRequirements(Recipe recipe, RecipeCraftingOption inputOption, boolean showMessage) {
    NotificationService notificationService = service.notificationService;
    SoundService soundService = service.soundService;

    // A null requirement list counts as met.
    if (inputOption.requirements == null) return true;

    for (Requirement requirement : inputOption.requirements) {
      // showMessage is also passed to the requirement's own check. The loop stops at the first
      // unmet requirement.
      boolean hasRequirement = requirement.check(service, null, null, showMessage);
      if (hasRequirement) continue;

      if (showMessage) {
        notificationService.addMessage(L("Recipe requires %1$s", requirement.getTooltipTextText()), NotificationType.Standard);
        soundService.playSound("invalid_input");
      }
      return false;
    }
    return true;
  }
  private boolean hasIngredients(Recipe recipe, RecipeCraftingOption inputOption, boolean showMessage) {
    NotificationService notificationService = service.notificationService;
    SoundService soundService = service.soundService;

    for (RecipeComponent ingredient : inputOption.ingredients) {
      // Returns false at the first ingredient whose available amount is below the required amount,
      // e.g. 2 available against 3 required.
      int available = getAvailableAmount(ingredient.item);
      if (available >= ingredient.amount) continue;

      if (showMessage) {
        String text = L("Recipe requires %1$s %2$s",
          __description__("%1$s is the amount of items, e.g. \"3\".\n\n" +
            "%2$s is the name of the item, e.g. \"Feather\".\n"), ingredient.amount, ingredient.item.nameText);
        notificationService.addMessage(text, NotificationType.Standard);
        soundService.playSound("invalid_input");
      }
      return false;
    }
    return true;
  }

  /**
   * Delegates to the reachable-items service; hasIngredients calls it once per ingredient.
   */
  public int getAvailableAmount(ItemData item) {
    return service.reachableItemsService.getAvailableAmount(item);
  }
}
