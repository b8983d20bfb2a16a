/*
 * Checks that the SetNotStealthy action drops an entity's IsStealth base stat from 1 to 0, with
 * null passed as the second argument of execute.
 */
package modules.core.actions;

import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SetNotStealthyTest {

    @Test
    void endingStealthClearsTheStealthStat() {
        Entity entity = new Entity();
        entity.statsComponent = new StatsComponent();
        entity.statsComponent.setBase(DefinedStatModifiers.IsStealth, 1d);

        new SetNotStealthy().execute(entity, null);

        assertEquals(0d, entity.statsComponent.get(DefinedStatModifiers.IsStealth).base);
    }
}
