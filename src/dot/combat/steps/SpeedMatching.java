package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;

import dalrovel.localization.LocalizableText;

/**
 * Speed matching sets the defender's speed from the attacker's attack time
 * when the defender is not faster than the attacker.
 *
 * The defender also gets a three-turn status effect whose attack and move
 * speed modifiers are the difference in attack time between the two.
 */
public class SpeedMatching implements CombatSequenceAction {

    private final GameContextService service;

    public SpeedMatching(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {

        Entity defender = result.defender;
        Entity attacker = result.attacker;

        // Only entities with life are affected.
        if (defender.lifeComponent == null) {
            return;
        }

        double speedMatching = result.getStat(DefinedStatModifiers.SpeedMatching, defender);

        if (speedMatching <= 0) {
            return;
        }

        int attackerTime = attacker.getAttackTime();
        int defenderTime = defender.getAttackTime();

        // Equal attack times still give 1, so the effect applies; it only stops when the
        // defender's time is lower than the attacker's, e.g. 99 against 100 gives 0. Example:
        // defender 120, attacker 100 gives 21.
        int difference = defenderTime - attackerTime + 1;

        if (difference <= 0) {
            return;
        }

        // Example: an attacker time of 80 sets the defender's speed to 120.
        defender.mapBehaviorComponent.speed = StatsComponent.SPEED_TIME_TOTAL - attackerTime;

        // Negative tick counts are raised to zero.
        if (defender.mapBehaviorComponent.gameTicks < 0) {
            defender.mapBehaviorComponent.gameTicks = 0;
        }

        TurnActiveStatusEffect statusEffect = new TurnActiveStatusEffect();
        String name = JavaScanner.M("Speed Matching");
        statusEffect.name = name;
        statusEffect.nameText = LocalizableText.T(name);
        statusEffect.turns = 3;
        // Both modifiers use the same difference, e.g. +21 each for three turns.
        statusEffect.modifiers.add(DefinedStatModifiers.AttackSpeed.of(difference));
        statusEffect.modifiers.add(DefinedStatModifiers.MoveSpeed.of(difference));

        // Add the status effect.
        defender.statusEffectComponent.activeStatusEffects.statusEffects.add(statusEffect);
    }
}
