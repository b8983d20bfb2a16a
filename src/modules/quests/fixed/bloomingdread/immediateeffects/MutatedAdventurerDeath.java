/*
 * Exposes the mutated adventurer's death as an immediate effect named MutatedAdventurerDeath that
 * forwards to the quest actions.
 */
package modules.quests.fixed.bloomingdread.immediateeffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;

public class MutatedAdventurerDeath implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MutatedAdventurerDeath", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {

        // The entity and params are ignored and the effect always reports success.
        BloomingDreadQuestActions.mutatedAdventurerDeath();
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params effectParams) {
        // Returns null, so this effect supplies no description text.
        return null;
    }
}
