package dot.gui.crafting.bolster;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.gamestate.NewGame;
import dot.gui.itemlist.ItemListCategory;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The bolster list of a new game, refreshed as the pane does after a bolster: a category that was empty at one refresh
 * and gains an item shows its header again, and a list whose items are all gone no longer scrolls over their height.
 */
class BolsterPaneBolsterListTest {

    private static GameContextService service;

    @Test
    void aWeaponGainedAfterAnEmptyRefreshIsListedUnderAVisibleHeader() throws Exception {
        boolean headerVisible = onList((list, sword) -> {
            list.refresh();
            service.playerInventory.items.add(sword);
            list.refresh();
            return weaponHeader(list).isVisible();
        });
        assertTrue(headerVisible, "the Weapons header is shown above the new weapon");
    }

    @Test
    void anEmptiedListHasNoContentHeightLeft() throws Exception {
        int height = onList((list, sword) -> {
            service.playerInventory.items.add(sword);
            list.refresh();
            service.playerInventory.items.clear();
            list.refresh();
            return list.getContentsHeight();
        });
        assertEquals(0, height, "nothing is left to scroll to");
    }

    /** On the game thread: an empty inventory and a bolster list over it; the call gets a weapon that can be bolstered. */
    private static <T> T onList(ListCall<T> call) throws Exception {
        if (service == null) {
            service = NewGame.start();
        }
        assertNotNull(service, "the new game reaches the dungeon");
        ItemData weapon = ItemBank.instance.items.values().stream()
                .filter(x -> x.itemType.isWeapon() && x.repairInfo != null)
                .findFirst().orElseThrow();
        return NewGame.onGameThread(() -> {
            service.playerInventory.items = new ArrayList<>();
            BolsterPaneBolsterList list = new BolsterPaneBolsterList(0, 0, 400, 300, service, null, CraftingStationType.Workbench);
            return call.run(list, new InventoryItem(new ItemStack(weapon, 1)));
        });
    }

    private static ItemListCategory weaponHeader(BolsterPaneBolsterList list) {
        return list.childItems.stream().filter(x -> x instanceof ItemListCategory).map(x -> (ItemListCategory) x)
                .findFirst().orElseThrow();
    }

    private interface ListCall<T> {
        T run(BolsterPaneBolsterList list, InventoryItem weapon) throws Exception;
    }
}
