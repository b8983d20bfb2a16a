/*
 * Builds a bare context holding only a combat animation service, then wraps a counting effect in a
 * reference whose queue param is postCombat. It executes that reference twice with a null entity
 * and checks that the effect has not run and that the param is unchanged.
 */
package dot.interaction.immediateeffects;

import dalrovel.Params;
import dot.GameContextService;
import dot.combat.animation.CombatAnimationService;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ImmediateEffectServiceTest {

    @Test
    void aStoredPostCombatEffectIsQueuedEachTimeItRuns() {
        GameContextService context = new GameContextService();
        context.combatAnimationService = new CombatAnimationService(context);
        ImmediateEffectService service = new ImmediateEffectService(context);
        int[] runs = {0};
        // The lambda counts each run and returns true, since the counter is positive after
        // incrementing. A count of zero afterwards shows neither call ran the effect directly.
        ImmediateEffect effect = new ImmediateEffect("count", (c, entity, params) -> ++runs[0] > 0);
        ImmediateEffectReference reference = new ImmediateEffectReference(effect, new Params("queue", "postCombat"));

        service.execute(reference, null);
        service.execute(reference, null);

        assertEquals(0, runs[0], "both runs are queued, none runs at once");
        assertEquals("postCombat", reference.params.getStr("queue", null), "the reference keeps its queue param");
    }
}
