/*
 * Builds the attack-wide damage multiplier stored in globalDamageMultiplier, starting at 1 and
 * adding bonuses. These are crit damage on an applied crit, the defender's positive
 * damage-received stat, bonuses against monsters tagged human or insect, a missing-health bonus,
 * and per-stack bonuses for each debuff on the defender. The sum is floored at zero and written
 * once at the end, so readers of the field see only the finished value.
 */
package dot.combat.steps.calculations;

import dot.combat.AttackResult;
import dot.combat.AttemptedDebuffResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;

import dalrovel.Tuple;

import java.util.ArrayList;

/**
 *         <p>
 *         This is the value multiplied against the range of the attack, which will
 *         then be rolled to get the total damage of the attack.
 */
public class DamageMultiplier implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {

        Entity attacker = result.attacker;
        Entity defender = result.defender;
        StatsComponent attackerStats = attacker.statsComponent;
        StatusEffectComponent defenderStats = defender.statusEffectComponent;

        double damageMultiplier = 1.0d;

        /*
         * Compute base critical damage multiplier (assuming this is a critical hit).
         */
        boolean isCrit = result.critResult == AttemptedDebuffResult.Applied;

        if (isCrit) {
            // Crit damage is added without a positive check, so a negative value lowers the
            // multiplier.
            double critDamage = result.getStat(DefinedStatModifiers.CritDamage, attacker);
            damageMultiplier += critDamage;
        }

        double enemyDamageReceived = result.getStat(DefinedStatModifiers.DamageReceived, defender);

        if (enemyDamageReceived > 0) {
            damageMultiplier += enemyDamageReceived;
        }

        double humanDamage = result.getStat(DefinedStatModifiers.HumanDamage, attacker);

        // Tag bonuses apply only to monsters; an entity without a monster component never matches.
        if (humanDamage > 0 && defender.monsterComponent != null && defender.monsterComponent.monster.tags.contains("human")) {
            damageMultiplier += humanDamage;
        }

        double insectDamage = result.getStat(DefinedStatModifiers.InsectDamage, attacker);

        if (insectDamage > 0 && defender.monsterComponent != null && defender.monsterComponent.monster.tags.contains("insect")) {
            damageMultiplier += insectDamage;
        }

        LifeComponent enemyLife = defender.lifeComponent;

        if (enemyLife != null && !enemyLife.isFullHealth()) {
            double missingHealthModifier = result.getStat(DefinedStatModifiers.MissingHealthDamage, attacker);

            if (missingHealthModifier > 0) {
                double missingHealthPercent = enemyLife.getMissingLifePercent();

                if (missingHealthPercent > 0d) {
                    // The product is scaled by 100: if getMissingLifePercent returns 0.4 and the
                    // stat is 0.01, then 0.4 × 0.01 × 100 = 0.4 is added.
                    double bonusPercent = missingHealthPercent * missingHealthModifier * 100;
                    damageMultiplier += bonusPercent;
                }
            }
        }

        /*
         * Damage multipliers against specific debuffs.
         */
        ArrayList<Tuple<Integer, StatModifierType>> targetDamages = new ArrayList<Tuple<Integer, StatModifierType>>();

        // Each pair links a debuff's count on the defender to the attacker stat that pays per
        // stack; a defender with no status effect component gets no debuff bonuses.
        if (defenderStats != null) {
            targetDamages.add(new Tuple<>(defenderStats.bleedCount(), DefinedStatModifiers.BleedTargetDamage));
            targetDamages.add(new Tuple<>(defenderStats.stunCount(), DefinedStatModifiers.StunTargetDamage));
            targetDamages.add(new Tuple<>(defenderStats.burnCount(), DefinedStatModifiers.BurnTargetDamage));
            targetDamages.add(new Tuple<>(defenderStats.frostbiteCount(), DefinedStatModifiers.FrostbiteTargetDamage));
            targetDamages.add(new Tuple<>(defenderStats.poisonCount(), DefinedStatModifiers.PoisonTargetDamage));
            targetDamages.add(new Tuple<>(defenderStats.crippleCount(), DefinedStatModifiers.CrippleTargetDamage));
        }

        for (Tuple<Integer, StatModifierType> targetDamage : targetDamages) {

            Integer count = targetDamage.x;

            // Debuffs with no stacks skip the stat lookup.
            if (count <= 0) {
                continue;
            }

            StatModifierType stat = targetDamage.y;

            double statTotal = result.getStat(stat, attacker);

            // The bonus grows linearly with stacks: 3 bleeds and a 0.1 bleed-target stat add 0.3.
            double damageIncrease = statTotal * count;

            damageMultiplier += damageIncrease;
        }

        // The floor keeps negative crit or debuff stats from producing a negative multiplier.
        if (damageMultiplier < 0) {
            damageMultiplier = 0;
        }

        result.globalDamageMultiplier = damageMultiplier;
    }
}
