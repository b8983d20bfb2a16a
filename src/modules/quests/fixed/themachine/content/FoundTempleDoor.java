/*
 * Builds an immediate effect keyed "found_temple_door" whose execution calls
 * TheMachineActions.foundTempleDoor to start or advance the quest; execute always returns true and
 * no description is supplied.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class FoundTempleDoor implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {

        return new ImmediateEffect("found_temple_door", this);
    }

    @Override
    public boolean execute(GameContextService s, Entity target, Params params) {

        TheMachineActions.foundTempleDoor();
        return true;
    }

    @Override
    public String getDescription(GameContextService s, Params params) {

        return null;
    }
}
