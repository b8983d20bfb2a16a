/*
 * Checks that CheckSummonSpawn returns false for the creature key "wolf" after the shared
 * EntityManager instance has been cleared of all entities.
 */
package modules.core.immediateEffects;

import dalrovel.Params;
import dot.GameContextService;
import dot.engine.EntityManager;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CheckSummonSpawnTest {

    @Test
    void theCheckFailsWhenNoFollowerOfTheKeyExists() {
        EntityManager.instance.clearAll();

        assertFalse(new CheckSummonSpawn().execute(new GameContextService(), null, new Params("creature", "wolf")));
    }
}
