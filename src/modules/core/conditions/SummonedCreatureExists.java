/*
 * Passes when at least one player-summoned creature of the kind named by "key" exists among the
 * entity manager's behavior entities. Optionally, that creature must also carry the status effect
 * named by "statusKey". The filters are chained lazily on one stream, and findAny stops at the
 * first match.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

import java.util.stream.Stream;

/**
 * Requires there to currently be a summoned creature existing.
 */
public class SummonedCreatureExists extends Condition {

    @Override
    public String getKey() {
        return "SummonedCreatureExists";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        StatusEffectsService statusEffectsService = service.statusEffectsService;

        String creature = params.getStr("key", null);

        if (creature == null) {
            return false;
        }

        Stream<Entity> summonedCreatureStream = EntityManager.instance.getBehaviorEntities().stream()
                .filter(x -> x.isPlayerSummoned())
                .filter(x -> x.isCreature(creature));

        // Without statusKey, any matching summon counts. With it, the variable is reassigned to
        // the narrowed stream, because filter returns a new stream and leaves the old one
        // unchanged.
        String status = params.getStr("statusKey");

        if (status != null) {
            summonedCreatureStream = summonedCreatureStream
                    .filter(x -> statusEffectsService.hasStatusEffect(x, status));
        }

        boolean summonedCreatureExists = summonedCreatureStream.findAny().isPresent();

        return summonedCreatureExists;
    }

}
