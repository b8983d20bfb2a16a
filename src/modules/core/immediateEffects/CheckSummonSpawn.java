/*
 * Counts as spawned only when a creature of the given key is both a monster and set to follow the
 * player.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import java.util.stream.Collectors;

/**
 * Looks for player-following creatures matching the given creature key. It returns true when one
 * exists or when no key is given, and false otherwise.
 */
public class CheckSummonSpawn implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect(
                "CheckSummonSpawn",
                this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        var creature = params.getStr("creature", null);
        if (creature == null) {
            return true;
        }
        
        // Each field is null-checked before it is read. The full match list is collected, but only
        // whether it is empty matters.
        var summonedCreature = EntityManager.instance.getBehaviorEntities().stream()
                .filter(x -> x.mapBehaviorComponent != null)
                .filter(x -> x.mapBehaviorComponent.followPlayer)
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.monsterComponent.monster.is(creature))
                .collect(Collectors.toList());
        if (!summonedCreature.isEmpty()) {
            return true;
        }

        return false;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
