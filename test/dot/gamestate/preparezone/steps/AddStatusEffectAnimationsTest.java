/*
 * Runs AddStatusEffectAnimations on a bare context whose zone holds one monster and whose player
 * is not in the entity list, and checks that the step leaves the player out of that list.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AddStatusEffectAnimationsTest {

    @Test
    void leavesThePlayerOutOfTheZonesEntityList() {
        GameContextService service = new GameContextService();
        service.player = new Entity();
        service.currentZone = new MapZone(null);
        Entity monster = new Entity();
        service.currentZone.entities.add(monster);

        // No second argument is needed, so null is passed. Afterwards the list must still hold
        // only the monster, one entry.
        new AddStatusEffectAnimations().execute(service, null);

        assertEquals(1, service.currentZone.entities.size());
        assertFalse(service.currentZone.entities.contains(service.player));
    }
}
