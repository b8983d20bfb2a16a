/*
 * Computes the lowest y a loot pane may reach and spawns a rat two tiles above it in the player's
 * column. It fills a loot component with six items so the pane is tall, then builds a right-side
 * placement for a loot pane on that rat. The result pairs the placement's bottom edge with that
 * border.
 */
package dot.gui.loot;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.data.monsters.MonsterBank;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.Entity;
import dot.gamestate.NewGame;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A loot pane placed beside a creature near the bottom of the screen, where a pane centred on the creature would
 * reach below the screen border.
 */
class LootPaneTest {

    @Test
    void aSidePlacementNearTheBottomStaysAboveTheBottomBorder() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        int[] result = NewGame.onGameThread(() -> {
            // The border is the screen height less the padding scaled for the UI. For a 1080-pixel
            // screen and a padding that scales to 20, it lies at 1060.
            int yBottomBorder = service.gameStateManager.getScreenHeight() - Utils.uiScale(LootPane.SCREEN_BORDER_PADDING);
            // Floor turns the pixel row into the tile that holds it, so the rat's tile contains
            // the pixel two tile heights above the border.
            int tileY = (int) Math.floor(service.cameraManager.convertPixelToTileY(yBottomBorder - 2 * service.cameraManager.tileSize));
            Entity rat = service.entityCreationService.monster(MonsterBank.instance.get("rat"),
                    new MapPosition(service.player.getMapPosition().x, tileY), null);
            ContainsLootComponent loot = new ContainsLootComponent(LocalizableText.T("Rat"));
            for (String key : new String[] {"elderberry", "apple", "bread", "bandage", "torch", "arrow"}) {
                loot.items.add(new ItemStack(ItemBank.instance.get(key), 1));
            }
            LootPane pane = new LootPane(loot, service, rat);
            LootPane.Placement placement = pane.new Placement(LootPane.Direction.Right);
            // The placement's bottom edge is y plus height, which must not pass the border.
            return new int[] {placement.y + placement.height, yBottomBorder};
        });

        assertTrue(result[0] <= result[1], "the pane ends at " + result[0] + ", above the bottom border at " + result[1]);
    }
}
