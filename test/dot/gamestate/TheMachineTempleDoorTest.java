/*
 * Accepts The Machine from the world's quest offers, checks it starts at TheMachineStage1, and
 * enters Arallu Temple directly at floor 5 without autosave or passing time. Once the player is
 * Waiting in the bottom floor, the test finds the "temple_special_door" feature and fires a
 * use-feature event on it. It then waits for the quest to reach TheMachineStage3.
 */
package dot.gamestate;

import dot.GameContextService;
import dot.Main;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.events.PlayerInputUseFeatureEvent;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.playerstate.PlayerState;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;
import dalrovel.eventbus.EventBus;
import modules.quests.fixed.themachine.stages.TheMachineStage1;
import modules.quests.fixed.themachine.stages.TheMachineStage3;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The Machine accepted from an innkeeper, then Arallu Temple entered at its bottom floor: the vault door of the
 * generated boss room runs found_temple_door when the player uses it, and the quest moves on to its vault stage.
 */
class TheMachineTempleDoorTest {

    @Test
    void theVaultDoorOfAralluTempleAdvancesTheMachine() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        // The offer is looked up by quest key in the list the quest service holds, whichever NPC
        // offers it.
        QuestOffer offer = service.questService.questOffers.stream()
                .filter(x -> "the_machine".equals(x.questKey)).findFirst().orElse(null);
        assertNotNull(offer, "an innkeeper offers The Machine");
        // The returned quest object is kept, and the same instance's currentStage is checked again
        // at the end.
        Quest quest = NewGame.onGameThread(() -> service.questService.acceptQuest(offer));
        assertInstanceOf(TheMachineStage1.class, quest.currentStage);

        OverworldLocation temple = service.overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null && "temple_dungeon_arallu".equals(x.dungeon.key)).findFirst().orElse(null);
        assertNotNull(temple, "the world has Arallu Temple");
        NewGame.onGameThread(() -> {
            DungeonEntryDetails details = new DungeonEntryDetails();
            details.enterLocation = temple;
            // Floor 5 is asked for directly, so the floors above it are not walked through.
            details.floor = 5;
            details.autoSave = false;
            details.passTime = false;
            service.gameStateService.enterDungeon(details);
            return null;
        });
        assertNotNull(NewGame.waitFor(() -> {
            MapZone zone = service.currentZone;
            // The arrival check needs five floor ids and the current zone at index 4, the last in
            // the list, so requested floor 5 is the fifth and bottom floor.
            return zone != null && temple.floorZoneIds.size() == 5 && zone.Id == temple.floorZoneIds.get(4)
                    && Main.Instance.currentGameState instanceof DungeonGameState
                    && service.playerStateService.inState(PlayerState.Waiting) ? true : null;
        }, 120_000), "the player enters the temple's bottom floor");

        // The door is the first entity on the floor whose feature is "temple_special_door".
        Entity door = NewGame.onGameThread(() -> service.currentZone.entities.stream()
                .filter(x -> x.isFeature("temple_special_door")).findFirst().orElse(null));
        assertNotNull(door, "the bottom floor holds the vault door");

        NewGame.onGameThread(() -> {
            // The event is fired on the game thread, just as the player's input would be.
            EventBus.fire(new PlayerInputUseFeatureEvent(door));
            return null;
        });
        // The result of this wait is not checked; the assertion below carries the failure message
        // if the stage never changes within 10 seconds.
        NewGame.waitFor(() -> quest.currentStage instanceof TheMachineStage3 ? true : null, 10_000);
        assertInstanceOf(TheMachineStage3.class, quest.currentStage, "using the door moves The Machine to its vault stage");
    }
}
