/*
 * Checks that ApplyStatusEffectToEntityWhoAttackedPlayer returns true, without throwing, when its
 * key names no known status effect. The context records a last attack against the player whose
 * attacker is a bare entity, so there is an attacker to look up.
 */
package modules.core.immediateEffects.special;

import dalrovel.Params;
import dot.GameContextService;
import dot.combat.AttackResult;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ApplyStatusEffectToEntityWhoAttackedPlayerTest {

    @Test
    void anUnknownStatusEffectKeyIsSkippedInsteadOfApplied() {
        GameContextService context = new GameContextService();
        context.statusEffectsService = new StatusEffectsService(context);
        context.lastAttackAgainstPlayer = new AttackResult();
        context.lastAttackAgainstPlayer.attacker = new Entity();

        boolean result = new ApplyStatusEffectToEntityWhoAttackedPlayer().execute(context, null, new Params("key", "no_such_effect"));

        assertTrue(result);
    }
}
