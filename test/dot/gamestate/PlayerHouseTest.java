/*
 * Picks the first overworld location whose dungeon key starts with "town_" and that references a
 * Governor NPC, then enters it. In the town's active map it finds the room decorated
 * "player_house" and a door entity on or just around that room. It checks that the door is locked
 * and that its key is the zone's map key followed by "_house_key".
 */
package dot.gamestate;

import dalrovel.map.MapArea;
import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.mapgen3.PlacedRoom;
import dot.quests.data.NpcType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Entering a town whose governor sells a house (SharedGovernorDialog): the town holds the room decorated
 * "player_house", and its door is locked with the key the governor hands over (map key + "_house_key").
 */
class PlayerHouseTest {

    @Test
    void aTownWithAGovernorHasTheLockedHouseHeSells() throws Exception {
        GameContextService service = NewGame.start();
        assertNotNull(service, "the new game reaches the dungeon");

        // A town counts only if it has a dungeon and at least one NPC reference of type Governor;
        // the first such location in the overworld list is used.
        OverworldLocation town = service.overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null && x.dungeon.key.startsWith("town_"))
                .filter(x -> x.npcReferences.stream().anyMatch(y -> y.npcType == NpcType.Governor))
                .findFirst().orElse(null);
        assertNotNull(town, "a town with a governor");

        // NewGame.enter reports whether the player reached the town, and the room lookups below
        // rely on that.
        assertTrue(NewGame.enter(service, town), "the player enters the town");

        PlacedRoom house = NewGame.onGameThread(() -> service.activeMap.rooms.stream()
                .filter(x -> "player_house".equals(x.decoratorKey)).findFirst().orElse(null));
        assertNotNull(house, "the town has the player's house");

        // The area is grown by one tile so a door standing on the ring around the room is found as
        // well; the first door entity in that area is the one checked.
        MapArea houseArea = house.mapArea().expand(1);
        Entity door = NewGame.onGameThread(() -> service.currentZone.entities.stream()
                .filter(x -> x.doorComponent != null && houseArea.contains(x.getMapPosition())).findFirst().orElse(null));
        assertNotNull(door, "the house has a door");
        assertTrue(door.doorComponent.isLocked, "the house door is locked");
        // The expected key is built from the current zone's map key, so a map key "town_a"
        // requires the key "town_a_house_key".
        assertEquals(service.currentZone.mapKey + "_house_key", door.doorComponent.doorKey);
    }
}
