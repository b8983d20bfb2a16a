/*
 * Checks that a behavior built by SlowMoveBehaviorFactory, from a fresh GameContextService and two
 * null arguments, starts in the state named "move".
 */
package modules.core.behaviors.slowmove;

import dot.GameContextService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SlowMoveBehaviorFactoryTest {

    @Test
    void aCreatureWithTheSlowMoveKeyStartsInTheSlowWanderState() {
        var behaviour = new SlowMoveBehaviorFactory().create(new GameContextService(), null, null);

        assertEquals("move", behaviour.getCurrentState());
    }
}
