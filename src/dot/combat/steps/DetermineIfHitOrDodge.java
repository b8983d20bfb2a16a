/*
 * Rolls whether an attack hits and, on a failure, whether it counts as a dodge or a miss. The
 * flags and hitChance go onto the AttackResult.
 */
package dot.combat.steps;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.combat.CombatService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityAttackSpecialModifierType;

import dalrovel.Utils;

public class DetermineIfHitOrDodge implements CombatSequenceAction {

    @Override
    public void execute(AttackResult result) {
        var attacker = result.attacker;
        var defender = result.defender;

        // The didProcessHit flag makes the roll happen once per result, so running this step again
        // cannot reroll.
        if (result.didProcessHit)
            return;

        result.didProcessHit = true;

        // counter attacks always hit
        var isCountered = result.getStat(DefinedStatModifiers.IsCountered, attacker);

        // This early return leaves hitChance unchanged, unlike the always-hit path below.
        if (isCountered > 0) {
            result.attackDodged = false;
            return;
        }

        // cancel dodge if always hit
        var hasAlwaysHit = result.specialModifiers.stream()
                .anyMatch(x -> x.type == AbilityAttackSpecialModifierType.AlwaysHit);

        // Disabled dodge
        var dodgeDisabled = result.getStat(DefinedStatModifiers.DodgeDisabled, defender);

        // An AlwaysHit modifier on the attack, or a positive DodgeDisabled stat on the defender,
        // skips the roll.
        if (hasAlwaysHit || dodgeDisabled > 0) {
            result.attackDodged = false;
            result.hitChance = 100;
            return;
        }

        var accuracy = result.getStat(DefinedStatModifiers.Accuracy, attacker);

        // penalty for ranged attacks
        var distance = attacker.lineDistanceTo(defender);

        if (distance > 0) {
            var rangedAccuracyDegradation = result.getStat(DefinedStatModifiers.RangedAccuracyDegradation, defender);
            // Each unit of distance costs the defender's RangedAccuracyDegradation in accuracy: a
            // degradation of 5 at distance 3 removes 15.
            accuracy -= rangedAccuracyDegradation * distance;
        }

        var dodge = result.getStat(DefinedStatModifiers.Dodge, defender);

        var accuracyStat = attacker.statsComponent.get(DefinedStatModifiers.Accuracy);
        // A fractional base counts on the 0-100 scale for this roll; the stored base is left alone.
        if (accuracyStat.base >= 0  && accuracyStat.base < 1) {
            accuracy += accuracyStat.base * 99;
        }

        var dodgeStat = defender.statsComponent.get(DefinedStatModifiers.Dodge);
        if (dodgeStat.base >= 0 && dodgeStat.base < 1) {
            dodge += dodgeStat.base * 99;
        }

        // Below the floor the chance is raised to 0.01, so an attack never has zero chance to hit.
        var hitChance = CombatService.hitChanceCalculation(accuracy, dodge);

        if (hitChance < 0.01) {
            hitChance = 0.01;
        }

        result.hitChance = hitChance;

        // A single draw decides both the hit and, on a failure, whether it was a dodge or a miss.
        var accuracyRoll = Utils.randDouble();

        if (accuracyRoll <= hitChance) {
            result.attackDodged = false;
            return;
        }

        result.attackDodged = true;

        // if this value is less than accuracy,
        // then we dodged, otherwise we Wiffed
        if (accuracyRoll < accuracy) {
            result.attackDodgedFromDodge = true;
        } else {
            result.attackDodgedFromMiss = true;
        }
    }
}
