/*
 * Checks the text PlaceMonsters.getDescription builds from its params. A minimum of 2 and a
 * maximum of 4 give the range "2-4", and params without them give a count of 1.
 */
package modules.core.immediateEffects;

import dalrovel.Params;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PlaceMonstersTest {

    @Test
    void theDescriptionShowsTheMinimumAndMaximumThatExecuteSpawns() {
        PlaceMonsters effect = new PlaceMonsters();

        assertEquals("Spawn 2-4 monsters", effect.getDescription(null, new Params("minimum", 2, "maximum", 4)));
        assertEquals("Spawn 1 monsters", effect.getDescription(null, new Params("key", "rat")));
    }
}
