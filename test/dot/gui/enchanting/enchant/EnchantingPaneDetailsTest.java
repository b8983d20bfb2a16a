/*
 * Adds a basic axe to the inventory and sorts the enchantment bank into one enchantment that has a
 * valid potency for the axe's enchantment types and one that does not. An enchanting pane is built
 * around a shared context, the axe is chosen, and the fitting enchantment and then the unfitting
 * one are selected. The test checks that the context ends with no selected potency and no selected
 * item potency.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;

import static org.junit.jupiter.api.Assertions.*;

/**
 * At an enchanting table with an axe chosen, switching from an enchantment that fits the axe to one that does not
 * leaves no potency selected, so the enchant key cannot apply a potency of the previous enchantment.
 */
class EnchantingPaneDetailsTest {

    @Test
    void choosingAnEnchantmentNotValidForTheItemSelectsNoPotency() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");
        // "basic_axe" is looked up directly in the item bank.
        ItemData axe = ItemBank.instance.get("basic_axe");

        EnchantingContext context = NewGame.onGameThread(() -> {
            InventoryItem item = new InventoryItem(new ItemStack(axe, 1));
            service.playerInventory.addItem(item);
            Enchantment valid = null, invalid = null;
            // Validity is judged by getValidPotency returning non-null for the axe's types; the
            // first enchantment found on each side of that test is kept.
            for (Enchantment e : EnchantmentBank.instance.items.values()) {
                if (e.getValidPotency(service.enchantingService.getEnchantmentTypes(axe)) != null) {
                    if (valid == null) valid = e;
                } else if (invalid == null) {
                    invalid = e;
                }
            }
            assertNotNull(valid, "some enchantment fits an axe");
            assertNotNull(invalid, "some enchantment does not fit an axe");

            EnchantingContext ctx = new EnchantingContext();
            // The details pane needs a contents pane built over the same context ctx, which both
            // of them read and write.
            EnchantPaneContents contents = new EnchantPaneContents(0, 0, 900, 560, service, ctx, CraftingStationType.Enchanting);
            EnchantingPaneDetails details = new EnchantingPaneDetails(new Rectangle(0, 0, 400, 500), service, ctx,
                    CraftingStationType.Enchanting, contents);
            // The axe must be chosen first, since whether an enchantment fits is judged against
            // the chosen item.
            details.selectEnchantItem(item);
            details.selectEnchantment(valid);
            // Selecting the fitting enchantment is expected to set its first potency, so the later
            // null check shows that the value was cleared.
            assertNotNull(ctx.selectedPotency, "a fitting enchantment selects its first potency");
            details.selectEnchantment(invalid);
            return ctx;
        });

        // The context is returned out of the game-thread call and checked here, once the second
        // selection has been handled.
        assertNull(context.selectedPotency, "no potency of the previous enchantment stays selected");
        assertNull(context.selectedItemPotency);
    }
}
