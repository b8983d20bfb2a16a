/*
 * A single game is started in a BeforeAll method and kept in static fields, so both tests share
 * the player and its inventory. The first test searches the item and enchantment banks for a pair
 * where the enchantment fits the item yet lists a special requirement the player lacks. It adds
 * the ingredients of that enchantment's first defined potency and expects the item check to pass
 * while the crafting check fails. The second test applies an enchantment that does not fit an axe
 * and expects no enchantment on the stack.
 */
package dot.interaction.enchantments;

import dot.GameContextService;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.RecipeComponent;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Objects;

import static org.junit.jupiter.api.Assertions.*;

/**
 * With a new game's player: an enchantment whose ingredients are carried is still not craftable on an item while
 * the passive it needs is missing, and applying an enchantment that does not fit an axe leaves the axe as it was.
 */
class EnchantingServiceTest {

    /**
     * These fields are static because JUnit requires BeforeAll methods to be static under its
     * default per-method lifecycle.
     */
    private static GameContextService service;
    private static ItemData axe;

    @BeforeAll
    static void startGame() throws Exception {
        service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        axe = ItemBank.instance.get("basic_axe");
    }

    @Test
    void anEnchantmentNeedsItsPassiveEvenWithTheIngredients() throws Exception {
        NewGame.onGameThread(() -> {
            EnchantingService enchanting = service.enchantingService;
            ItemStack item = null;
            Enchantment enchantment = null;
            for (ItemData data : ItemBank.instance.items.values()) {
                ItemStack stack = new ItemStack(data, 1);
                // The search ends at the first enchantment that fits the item and has at least one
                // unmet special requirement. Items are tried in the bank's iteration order.
                enchantment = EnchantmentBank.instance.items.values().stream()
                        .filter(e -> enchanting.supportsItem(e, stack))
                        .filter(e -> enchanting.getSpecialRequirements(e, stack).stream().anyMatch(r -> !r.hasRequirement))
                        .findFirst().orElse(null);
                if (enchantment != null) {
                    item = stack;
                    break;
                }
            }
            assertNotNull(enchantment, "some enchantment needs a passive the new player lacks");
            // potencies may hold null slots, so the first non-null entry supplies the ingredient
            // list.
            EnchantmentPotency potency = Arrays.stream(enchantment.potencies).filter(Objects::nonNull).findFirst().orElseThrow();
            for (RecipeComponent ingredient : potency.ingredients) {
                service.playerInventory.addItem(new InventoryItem(new ItemStack(ingredient.item, ingredient.amount)));
            }

            // Both checks take the same item found in the search, so only the missing passive
            // separates their answers.
            assertTrue(enchanting.hasRequiredItems(enchantment, item), "the ingredients are carried");
            assertFalse(enchanting.hasCraftingRequirements(enchantment, item), "the missing passive is a missing requirement");
            return null;
        });
    }

    @Test
    void applyingAnEnchantmentThatDoesNotFitLeavesTheItemAsItWas() throws Exception {
        ItemStack axeStack = NewGame.onGameThread(() -> {
            EnchantingService enchanting = service.enchantingService;
            ItemStack stack = new ItemStack(axe, 1);
            Enchantment unfit = EnchantmentBank.instance.items.values().stream()
                    .filter(e -> !enchanting.supportsItem(e, stack))
                    .findFirst().orElse(null);
            // Without such an enchantment the refusal could not be checked, so the test fails here
            // instead.
            assertNotNull(unfit, "some enchantment does not fit an axe");
            enchanting.applyEnchantment(stack, unfit);
            return stack;
        });

        assertNull(axeStack.enchantment, "the axe stays unenchanted");
    }
}
