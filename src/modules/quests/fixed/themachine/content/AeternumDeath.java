/*
 * Builds an immediate effect keyed "aeternum_death" whose execution hands off to
 * TheMachineActions.aeternumKilled, which sets a world flag and advances the active quest; execute
 * always returns true and no description is supplied.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class AeternumDeath implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {

        return new ImmediateEffect("aeternum_death", this);
    }

    @Override
    public boolean execute(GameContextService s, Entity target, Params params) {

        TheMachineActions.aeternumKilled();
        return true;
    }

    @Override
    public String getDescription(GameContextService s, Params params) {

        return null;
    }
}
