/*
 * Checks that generating a spawn from an option whose only monster key matches no monster gives a
 * list without null entries.
 */
package dot.data.encounters;

import dot.data.monsters.Monster;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EncounterSpawnOptionTest {

    @Test
    void unknownMonsterKeyAddsNoNullToTheSpawn() {
        EncounterSpawnOption option = new EncounterSpawnOption();
        option.monsters = new ArrayList<>(List.of("no_such_monster"));
        // Minimum and maximum are fixed to the same value, and so are the item selection bounds,
        // so these counts have no range to roll.
        option.minimum = 2;
        option.maximum = 2;
        option.minimumItemSelection = 1;
        option.maximumItemSelection = 1;

        ArrayList<Monster> spawn = option.generateSpawn();

        assertFalse(spawn.contains(null), "spawn list holds null entries: " + spawn);
    }
}
