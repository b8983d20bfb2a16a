/*
 * Checks that ApplyStatusEffect with an extend param lengthens the effect already active on the
 * target and leaves the shared definition in StatusEffectBank unchanged. A definition with 5 turns
 * is registered in the bank. An active effect built from it is added to the target through
 * StatusEffectsService.addNoEvent. The same key is then applied again with extend 3.
 */
package modules.core.immediateEffects.special;

import dalrovel.Params;
import dot.GameContextService;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.statuseffects.StatusEffectsService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ApplyStatusEffectTest {

    @Test
    void extendingAnExistingEffectAddsTurnsToTheTargetsEffectNotToTheBankDefinition() {
        GameContextService context = new GameContextService();
        context.statusEffectsService = new StatusEffectsService(context);
        StatusEffectDefinition definition = new StatusEffectDefinition();
        definition.key = "test_extend";
        definition.turns = 5;
        // StatusEffectBank.instance is shared by every test, so the key is removed in the finally
        // block even if execute throws.
        StatusEffectBank.instance.put(definition.key, definition);
        Entity target = new Entity();
        target.statsComponent = new StatsComponent();
        target.lifeComponent = new LifeComponent(100);
        target.statusEffectComponent = new StatusEffectComponent();
        TurnActiveStatusEffect active = new TurnActiveStatusEffect(definition);
        context.statusEffectsService.addNoEvent(target, active);

        try {
            new ApplyStatusEffect().execute(context, target, new Params("key", "test_extend", "extend", 3));
        } finally {
            StatusEffectBank.instance.remove(definition.key);
        }

        // 5 turns from the definition plus the 3 from extend gives 8.
        assertEquals(8, active.turns, "the target's effect is extended");
        // A definition reading 8 would make every effect later built from it start 3 turns longer.
        assertEquals(5, definition.turns, "the shared definition keeps its turns");
    }
}
