/*
 * Counts the defenders struck by the player's last recorded attack, narrowed by optional param
 * filters. Each result wrapper is unwrapped, and each result is expanded into all of its
 * individual attacks. Attacks with no defender are dropped. Filters for knockback, direct physical
 * attack, hit and a damage threshold are then applied in turn. What remains is counted by defender
 * id, once per defender by default.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.animation.AttackResultWrapper;
import dot.combat.animation.CombatContext;
import dot.data.debug.GameSettings;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.Objects;
import java.util.stream.Stream;

public class PlayerTargets implements Quantifier {

    @Override
    public String getKey() {
        return "PlayerTargets";
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        CombatContext lastAttack = game.lastPlayerAttackCombatContext;
        if (lastAttack == null) {
            return 0;
        }

        if (lastAttack.targets == null) {
            return 0;
        }

        // getAllAttacks expands each result, so one result can contribute several defenders.
        Stream<AttackResult> attackResults =  lastAttack.results.stream()
                .map(AttackResultWrapper::get)
                .filter(Objects::nonNull)
                .flatMap(x -> x.getAllAttacks().stream())
                .filter(x -> x.defender != null);

        boolean requiresKnockback = params.getBoolean("requiresKnockback", false);
        if (requiresKnockback) {
            attackResults = attackResults.filter(x -> x.knockbackResult == AttemptedDebuffResult.Applied);
        }

        // The null default makes this filter, and isHit below it, three-way: absent means no
        // filter, while true or false keeps only the matching attacks.
        Boolean isDirectPhysicalAttack = params.getBoolean("isDirectPhysicalAttack", null);
        if (isDirectPhysicalAttack != null) {
            attackResults = attackResults.filter((x) -> x.isDirectPhysicalAttack() == isDirectPhysicalAttack);
        }

        Boolean isHit = params.getBoolean("isHit", null);
        if (isHit != null) {
            attackResults = attackResults.filter(x -> x.isHit() == isHit);
        }

        // The comparison is strict, so with damageGreaterThan 0 any attack that dealt 0 real
        // damage is excluded.
        Double damageGreaterThan = params.getDouble("damageGreaterThan");
        if (damageGreaterThan != null) {
            attackResults = attackResults.filter(x -> x.realDamage > damageGreaterThan);
        }

        Stream<Integer> defenderIds = attackResults.map(x -> x.defender.Id);

        // With distinct on, a defender struck three times counts as 1. With it off, the same
        // defender counts as 3.
        boolean distinct = params.getBoolean("distinct", true);
        if (distinct) {
            defenderIds = defenderIds.distinct();
        }

        long result = defenderIds.count();

        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln("-> " + result);
        }

        return result;
    }

}
