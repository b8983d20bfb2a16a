/*
 * Immediate effect that passes the map position of the entity it runs on to
 * GremlinsGriefActions.duudahlDeath, and always reports success.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class DuudahlDeath implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("DuudahlDeath", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        // Only the position is passed on, not the entity itself.
        GremlinsGriefActions.duudahlDeath(entity.getMapPosition());
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        // Returns no description text.
        return null;
    }
}
