/*
 * Checks that consuming one item from a shop that was given the same unstackable item twice leaves
 * a single entry with an amount of 1.
 */
package dot.data.shops;

import dot.data.items.ItemData;
import dot.data.items.ItemStack;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ShopInventoryTest {

    @Test
    void buyingOneOfTwoUnstackableCopiesLeavesTheOther() {
        var sword = new ItemData();
        var inventory = new ShopInventory(null, 100, "gold");
        inventory.addItem(new ItemStack(sword), 1000);
        inventory.addItem(new ItemStack(sword), 1000);

        // One copy is taken, and the other must stay as the only remaining entry.
        inventory.consumeItem(sword, 1, null);

        assertEquals(1, inventory.items.size());
        assertEquals(1, inventory.items.get(0).itemStack.amount);
    }
}
