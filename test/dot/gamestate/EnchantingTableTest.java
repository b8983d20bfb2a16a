/*
 * Runs the game through NewGame, learning an enchantment by dechanting and then spending it on an
 * axe, with each step inside NewGame.onGameThread. The first game-thread call returns the learned
 * enchantment, or null if it was not learned, and the later calls use that value as the
 * enchantment to apply. Gold is counted before and after the enchant to check what it spends.
 */
package dot.gamestate;

import dalrovel.gui.GuiManager;
import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentItem;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.skills.Skills;
import dot.gui.enchanting.EnchantingPane;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon, an enchanting table placed next to the player is used as the player uses it; dechanting a
 * randomly enchanted dagger teaches its enchantment, and enchanting an axe with it, through the calls the table's
 * panes make, gives the axe the enchantment's bonus and spends its ingredients.
 */
class EnchantingTableTest {

    @Test
    void aLearnedEnchantmentIsAppliedToAWeaponAtTheTable() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        ItemData dagger = ItemBank.instance.get("basic_dagger");
        ItemData axe = ItemBank.instance.get("basic_axe");
        ItemData gold = ItemBank.instance.get("gold");

        // Setup, table placement and dechanting share one game-thread call, so the dagger is
        // dechanted with the skill, the gold and the open table already in place.
        Enchantment learned = NewGame.onGameThread(() -> {
            service.playerExperienceService.unlockSkill(Skills.get("enchanting"));
            service.playerInventory.addItem(new InventoryItem(new ItemStack(gold, 10)));
            service.playerInventory.addItem(new InventoryItem(new ItemStack(axe, 1)));
            ItemStack enchanted = new ItemStack(dagger, 1);
            // The dagger gets a random enchantment, so which enchantment is learned differs from
            // run to run and is carried forward as a value.
            service.enchantingService.applyRandomEnchantment(enchanted, true);
            service.playerInventory.addItem(new InventoryItem(enchanted));

            CookingStationTest.useNextToPlayer(service, "enchanting_table");
            // The enchantment is read from the dagger before it is dechanted, so it can be looked
            // up in the player's learned set afterwards.
            Enchantment onDagger = enchanted.enchantment.enchantment;
            assertTrue(service.enchantingService.dechantItem(enchanted), "the dagger is dechanted");
            // Returning null when the enchantment is not in the learned set makes the check below
            // fail with its message.
            return service.playerEnchantments.enchantments.contains(onDagger) ? onDagger : null;
        });
        assertNotNull(learned, "dechanting teaches the dagger's enchantment");
        boolean paneOpen = NewGame.onGameThread(() -> GuiManager.Instance.items.stream().anyMatch(x -> x instanceof EnchantingPane));
        assertTrue(paneOpen, "using the table opens the enchanting pane");

        int goldBefore = NewGame.onGameThread(() -> service.playerInventory.itemCount(gold, false));
        ItemStack axeStack = NewGame.onGameThread(() -> {
            InventoryItem item = service.playerInventory.getInventoryItem(axe);
            // The potency passed to enchantItem is the first one valid for the axe's enchantment
            // types.
            EnchantmentItem potencies = learned.getValidPotency(service.enchantingService.getEnchantmentTypes(axe));
            boolean enchanted = service.enchantingService.enchantItem(CraftingStationType.Enchanting, item, learned,
                    potencies.potencies[0], learned.potencies[0]);
            assertTrue(enchanted, "the axe is enchanted");
            // The stack is returned to the test thread, and its enchantment and modifiers are read
            // there after the game-thread call ends.
            return item.itemStack;
        });

        assertEquals(learned, axeStack.enchantment.enchantment);
        assertFalse(axeStack.enchantment.modifiers.isEmpty(), "the enchantment gives the axe its bonus");
        int goldAfter = NewGame.onGameThread(() -> service.playerInventory.itemCount(gold, false));
        // For example, with 10 gold before and a first potency whose first ingredient amount is 4,
        // 6 gold is expected after.
        assertEquals(goldBefore - learned.potencies[0].ingredients.get(0).amount, goldAfter, "the ingredients are spent");
    }
}
