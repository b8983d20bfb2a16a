/*
 * Equips a main-hand sword built from a bare item type, loads it as a save's item list and swaps,
 * then loads an empty list and swaps again. After the second swap the main-hand slot must be
 * empty, so nothing from the earlier load comes back.
 */
package dot.items;

import dot.data.items.EquipType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemType;
import dot.engine.component.EquipmentComponent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class PlayerInventoryTest {

    @Test
    void loadingASaveWithoutAlternatesLeavesNoEarlierAlternateToSwapIn() {
        ItemType swordType = new ItemType();
        swordType.equipType = EquipType.MainHand;
        ItemData swordData = new ItemData();
        swordData.itemType = swordType;
        InventoryItem sword = new InventoryItem(swordData);
        sword.isEquipped = true;
        PlayerInventory inventory = new PlayerInventory(null, new EquipmentComponent());
        inventory.setItemListFromSaveFile(new ArrayList<>(List.of(sword)));
        inventory.swap();

        inventory.setItemListFromSaveFile(new ArrayList<>());
        inventory.swap();

        assertNull(inventory.equippedItem[EquipType.MainHand.value]);
    }
}
