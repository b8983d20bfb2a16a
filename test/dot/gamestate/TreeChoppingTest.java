/*
 * Gives the player the hatchet from the woodcutting quest and equips it through the same event the
 * player's input fires, then gets an oak entity from a helper shared with CookingStationTest. It
 * keeps firing use-feature events on the oak, waiting each time for the player to be Waiting
 * again, until the oak is removed. The oak-log entities left behind are each used in turn, and the
 * inventory count for the quest's item key must equal the number of logs.
 */
package dot.gamestate;

import dalrovel.eventbus.EventBus;
import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.events.PlayerInputUseFeatureEvent;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.playerstate.PlayerState;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In the starter dungeon, the hatchet Woodcutter's Apprentice lends is equipped and an oak tree placed next to the
 * player is chopped as the player uses it until it falls; the logs it drops, used in turn, are picked up as the oak
 * the quest asks for.
 */
class TreeChoppingTest {

    @Test
    void anOakChoppedWithTheQuestsHatchetDropsLogsPickedUpAsOak() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        // The hatchet is looked up by the loaned-axe key that the quest context defines.
        ItemData hatchet = ItemBank.instance.get(WoodcuttingQuest1Context.LOANED_AXE_KEY);
        NewGame.onGameThread(() -> {
            service.playerInventory.addItem(hatchet, 1);
            EventBus.fire(new PlayerInputEquipItemEvent(service.playerInventory.getInventoryItem(hatchet)));
            return null;
        });
        // Equipping goes through an event, so the test polls until the player's weapon is that
        // exact ItemData instance.
        assertNotNull(NewGame.waitFor(() -> service.player.getWeapon() == hatchet ? true : null, 10_000), "the hatchet is equipped");
        Entity oak = NewGame.onGameThread(() -> CookingStationTest.useNextToPlayer(service, "oak"));

        // No more than ten swings are made. A swing waits for Waiting, uses the oak, and then
        // waits until the oak is gone or the player is Waiting again, so an oak still standing
        // after ten swings fails the assertion below.
        for (int swing = 0; swing < 10 && !oak.isRemoved; swing++) {
            NewGame.waitFor(() -> service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000);
            NewGame.onGameThread(() -> {
                EventBus.fire(new PlayerInputUseFeatureEvent(oak, true));
                return null;
            });
            NewGame.waitFor(() -> oak.isRemoved || service.playerStateService.inState(PlayerState.Waiting) ? true : null, 10_000);
        }
        assertTrue(oak.isRemoved, "the oak falls");

        // Logs are collected from every entity the EntityManager holds, keeping those with the
        // "oak_log" feature that are not removed.
        List<Entity> logs = NewGame.onGameThread(() -> EntityManager.instance.getEntities().stream()
                .filter(x -> x.featureComponent != null && x.featureComponent.feature.is("oak_log") && !x.isRemoved).toList());
        assertFalse(logs.isEmpty(), "the fallen oak drops logs");

        // All the logs are used inside a single game-thread call, without waiting between them.
        NewGame.onGameThread(() -> {
            for (Entity log : logs) {
                EventBus.fire(new PlayerInputUseFeatureEvent(log, true));
            }
            return null;
        });
        int oakCount = NewGame.onGameThread(() -> service.playerInventory.itemCount(WoodcuttingQuest1Context.ITEM_KEY, false));
        // The count must equal the number of log entities, so each log has to add exactly one item
        // under the quest's item key.
        assertEquals(logs.size(), oakCount, "each log is picked up as oak");
    }
}
