/*
 * Checks that SetGlobalFlag stores a string value under its flag name in the context's flags map.
 */
package modules.core.immediateEffects.calc;

import dalrovel.Params;
import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SetGlobalFlagTest {

    @Test
    void aStringValueIsWrittenToTheGlobalFlags() {
        GameContextService context = new GameContextService();
        Entity entity = new Entity();
        // The entity passed to execute needs a map behavior component, but the flag is read back
        // from the context, not the entity.
        entity.mapBehaviorComponent = new MapBehaviorComponent();

        new SetGlobalFlag().execute(context, entity, new Params("flag", "gate_state", "value", "open"));

        assertEquals("open", context.flags.get("gate_state"));
    }
}
