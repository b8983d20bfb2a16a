/*
 * Counts the entities in the current zone that have a monster component whose monster matches the
 * "key" param. It returns 0 when no key is given.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

public class MonsterCount implements Quantifier {

    @Override
    public String getKey() {
        return "MonsterCount";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        MapZone currentZone = game.currentZone;

        String key = params.getStr("key", null);
        if (key == null) {
            return 0;
        }

        // The scan covers every entity in the zone, not only those near the source.
        return (int) currentZone.entities.stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.monsterComponent.monster.is(key))
        .count();
    }

}
