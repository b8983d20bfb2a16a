/*
 * Checks that a new StatsComponent reports Reflection, which was never given a value, as empty.
 */
package dot.engine.component;

import dot.data.DefinedStatModifiers;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StatsComponentTest {

    @Test
    void aStatNeverSetIsEmpty() {
        assertTrue(new StatsComponent().isEmpty(DefinedStatModifiers.Reflection));
    }
}
