/*
 * Awards medicine-related experience through two listeners registered by subscribe. Crafting a
 * recipe in the medicine category grants wisdom. Consuming a medicine item grants medicine skill
 * experience plus wisdom. Crafting wisdom depends on the ingredient count and the
 * CraftingWisdomBonus stat. Consumption rewards are larger when at least one of the item's effects
 * succeeded.
 */
package modules.skills.interaction.medicine;

import static dalrovel.Utils.weightedRound;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;
import dot.engine.component.Entity;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.recipes.RecipeCraftedEvent;
import dot.player.PlayerExperienceService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class MedicineExperiencedGained implements ISubscribes {

    private static final long serialVersionUID = 7472033747820597310L;

    private final GameContextService service;

    public MedicineExperiencedGained(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerConsumedItemEvent.class, (PlayerConsumedItemEvent event) -> itemConsumed(event));
        EventBus.subscribe(RecipeCraftedEvent.class, (RecipeCraftedEvent event) -> recipeCrafted(event));
    }

    private void recipeCrafted(RecipeCraftedEvent event) {
        Entity player = service.player;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;

        Recipe recipe = event.recipe;
        ArrayList<ItemStack> output = event.outputItems;
        RecipeCraftingOption inputOption = event.inputOption;

        if (!recipe.isCategory("medicine"))
            return;

        // Empty output or a null first stack means nothing was crafted, so no wisdom is granted;
        // the stack itself is not used further.
        if (output.isEmpty())
            return;

        ItemStack firstItem = output.get(0);

        if (firstItem == null)
            return;

        // Base wisdom is 3 plus one per ingredient in the chosen crafting option. For example, 4
        // ingredients give 7, and a CraftingWisdomBonus of 0.5 raises that to 10.5 before weighted
        // rounding to an int.
        double xp = 3 + inputOption.ingredients.size();
        double wisdom = xp;

        double bonus = player.statsComponent.getTotal("CraftingWisdomBonus");
        if (bonus != 0) {
            wisdom *= (1 + bonus);
        }

        int wisdomInt = weightedRound(wisdom);

        LocalizableText medicineReason = playerExperienceService.getRecipeCraftedReason(recipe);

        playerExperienceService.gainWisdom(wisdomInt, T("crafting medicine"), medicineReason);
    }

    public void itemConsumed(PlayerConsumedItemEvent event) {
        PlayerExperienceService playerExperienceService = service.playerExperienceService;

        if (!event.item.isType("medicine"))
            return;

        // The y flag of each effect result is checked, and any true counts as a successful use.
        boolean anySuccess = event.effectResults.stream().anyMatch(x -> x.y);

        LocalizableText medicineReason;
        double skillXp;
        double wisdomXp;

        // Success gives 12 skill experience and 6 wisdom; otherwise it is 2 and 0.3, so a failed
        // attempt still grants a little.
        if (anySuccess) {
            medicineReason = playerExperienceService.getMedicineReason(event.item, true);
            skillXp = 12;
            wisdomXp = 6;
        } else {
            medicineReason = playerExperienceService.getMedicineReason(event.item, false);
            skillXp = 2;
            wisdomXp = 0.3;
        }

        playerExperienceService.gainExperienceAndWisdom("medicine", skillXp, medicineReason, wisdomXp, T("using medicine"));
    }

}
