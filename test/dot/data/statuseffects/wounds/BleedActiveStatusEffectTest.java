package dot.data.statuseffects.wounds;

import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.StatsComponent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class BleedActiveStatusEffectTest {

    @Test
    void aBleedWithoutHealingBonusDoesNotHealBeforeThirtyTurns() {
        var entity = new Entity();
        entity.statsComponent = new StatsComponent();
        entity.lifeComponent = new LifeComponent(100);
        var bleed = new BleedActiveStatusEffect();
        bleed.turnsInEffect = 10;
        // Past the wait each call heals with odds of about 2%, so a thousand calls would heal it.
        for (int i = 0; i < 1000; i++) {
            assertFalse(bleed.shouldRemove(entity));
        }
    }
}
