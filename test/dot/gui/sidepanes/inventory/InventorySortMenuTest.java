/*
 * Opens a sort menu at 600, 200 offering the inventory pane's sort types, with the first one
 * current and a callback that does nothing. It records the menu's location, calls resize, and
 * requires the location to be unchanged.
 */
package dot.gui.sidepanes.inventory;

import dot.GameContextService;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import java.awt.Point;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The inventory's sort menu, open while the screen size changes: it stays where it opened.
 */
class InventorySortMenuTest {

    @Test
    void aScreenResizeLeavesTheOpenMenuInPlace() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        Point[] places = NewGame.onGameThread(() -> {
            InventorySortMenu menu = new InventorySortMenu(service, 600, 200, InventoryPane.selectableSortTypes,
                    InventoryPane.selectableSortTypes.get(0), sortType -> { });
            Point opened = menu.shape.getLocation();
            menu.resize();
            return new Point[] {opened, menu.shape.getLocation()};
        });

        // Point equality compares both x and y, so a move in either direction fails.
        assertEquals(places[0], places[1], "the menu is where it opened");
    }
}
