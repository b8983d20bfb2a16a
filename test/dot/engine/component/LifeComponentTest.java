/*
 * Checks that LifeComponent.setTotalLife, called after damage has used up an overheal, raises
 * current life only by the increase of the total.
 */
package dot.engine.component;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LifeComponentTest {

    @Test
    void raisingTotalLifeAfterOverhealWoreOffAddsOnlyTheIncrease() {
        LifeComponent life = new LifeComponent(100);
        life.overheal(50);
        life.dealDamage(80);

        life.setTotalLife(120);

        // 70/100 raised by 20 gives 90/120, not a full heal.
        assertEquals(90, life.getLife());
    }
}
