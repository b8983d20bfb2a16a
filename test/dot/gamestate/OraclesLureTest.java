/*
 * Accepts the Oracle's Lure offer on the game thread, enters the temple it creates, then moves on
 * to the zone at index 1 of that temple's floor list. On that floor it finds the room with the
 * oracle-dialog decorator and one of its doors, places the player on the tile just outside the
 * door, and presses the numpad key that points into the room until a conversation starts. The
 * helper enter() issues a dungeon entry and polls until the player has arrived in a
 * DungeonGameState and is Waiting. The test passes when the conversation NPC is named "Strange
 * Voice".
 */
package dot.gamestate;

import dalrovel.map.MapPosition;
import dot.GameContextService;
import dot.Main;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.state.dungeon.DungeonGameState;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.interaction.playerstate.PlayerState;
import dot.mapgen3.PlacedRoom;
import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;
import org.junit.jupiter.api.Test;

import java.awt.event.KeyEvent;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Oracle's Lure, accepted: the Duranki temple built on acceptance holds on its floor 1 the room
 * ClockworkOracleFloor1DialogRoom hangs the "clockwork_oracle_floor_1" trigger on, and a player who
 * stands in it hears the oracle's voice (the Strange Voice dialog opens).
 */
class OraclesLureTest {

    @Test
    void theFloorOneOracleVoiceSpeaksInTheTemple() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        // The context comes from the quest module's static accessor; if the world has no such
        // offer it is null and the test stops here.
        OracleQuestContext context = OracleActions.getQuestContext();
        assertNotNull(context, "the world holds the Oracle's Lure offer");
        NewGame.onGameThread(() -> {
            service.questService.acceptQuest(context.questOffer);
            return null;
        });
        OverworldLocation temple = service.overworldData.getOverworldLocation(context.locationDungeonEntityId);
        assertNotNull(temple, "accepting builds the Duranki temple");

        enter(service, temple, null);
        // Loading the zone goes through the save-game service and runs on the game thread, like
        // every other access to game state in this test.
        MapZone floor1 = NewGame.onGameThread(() -> service.saveGameService.loadZone(temple.floorZoneIds.get(1)));
        enter(service, null, floor1);

        // The room is chosen by its decorator key alone, taking the first match in the active
        // map's room list.
        PlacedRoom room = NewGame.onGameThread(() -> service.activeMap.rooms.stream()
                .filter(x -> "temple_essence_conduit_horizontal_corridor_floor_1_dialog".equals(x.decoratorKey))
                .findFirst().orElse(null));
        assertNotNull(room, "temple floor 1 has the oracle's voice room");

        // the player walks in through the room's door, from the hallway tile in front of it
        MapPosition[] door = NewGame.onGameThread(() -> {
            // For each door within one tile of the room, the neighbour that lies inside the room
            // gives the direction d. The result pairs the tile on the far side of the door with d:
            // a door at (10,5) whose tile (11,5) is in the room gives d = (1,0) and a standing
            // tile of (9,5).
            var area = room.mapArea();
            for (var e : service.currentZone.entities) {
                if (e.doorComponent == null || !area.expand(1).contains(e.getMapPosition()))
                    continue;
                MapPosition p = e.getMapPosition();
                for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
                    if (area.contains(new MapPosition(p.x + d[0], p.y + d[1])))
                        return new MapPosition[] {new MapPosition(p.x - d[0], p.y - d[1]), new MapPosition(d[0], d[1])};
            }
            return null;
        });
        assertNotNull(door, "the room has a door");
        NewGame.onGameThread(() -> {
            // The player is set directly on the hallway tile, so the only step the test takes
            // itself is the walk through the door.
            service.movementService.moveEntity(service.activeMap, service.player, door[0].x, door[0].y, true);
            return null;
        });
        // At most four presses, one second apart, are made; the loop ends as soon as a
        // conversation NPC is set.
        for (int i = 0; i < 4 && service.dialogService.conversationNpc == null; i++) {
            // The numpad key codes are consecutive, so NUMPAD5 + dx - 3*dy turns the direction
            // into a key: (1,0) gives NUMPAD6, (-1,0) gives NUMPAD4, (0,1) gives NUMPAD2 and
            // (0,-1) gives NUMPAD8, with y growing downward.
            NewGame.press(KeyEvent.VK_NUMPAD5 + door[1].x - 3 * door[1].y);
            Thread.sleep(1000);
        }

        // The speaker's name is polled for up to 10 seconds; it stays null while no conversation
        // is open.
        String speaker = NewGame.waitFor(() -> service.dialogService.conversationNpc == null ? null
                : service.dialogService.conversationNpc.npcComponent.name, 10_000);
        assertEquals("Strange Voice", speaker, "the floor-1 oracle trigger opens its dialog");
    }

    /**
     * Exactly one of location and zone is passed in, and it selects how the arrival is checked.
     * Autosave and the passing of time are turned off for the entry. The wait allows up to 120
     * seconds for the dungeon to be generated and entered.
     */
    private static void enter(GameContextService service, OverworldLocation location, MapZone zone) throws Exception {
        NewGame.onGameThread(() -> {
            DungeonEntryDetails details = new DungeonEntryDetails();
            details.enterLocation = location;
            details.enterZone = zone;
            details.autoSave = false;
            details.passTime = false;
            service.gameStateService.enterDungeon(details);
            return null;
        });
        assertNotNull(NewGame.waitFor(() -> {
            MapZone current = service.currentZone;
            // If a zone is given, the current zone must have the same Id. If not, any floor of the
            // location counts, which suits the first entry when the floor's Id is not known in
            // advance.
            boolean arrived = current != null && (zone != null ? current.Id == zone.Id : temple(location, current));
            return arrived && Main.Instance.currentGameState instanceof DungeonGameState
                    && service.playerStateService.inState(PlayerState.Waiting) ? true : null;
        }, 120_000), "the player enters the temple");
    }

    /**
     * A location without a floor list never matches, so the wait goes on until it times out.
     */
    private static boolean temple(OverworldLocation location, MapZone current) {
        return location.floorZoneIds != null && location.floorZoneIds.contains(current.Id);
    }
}
