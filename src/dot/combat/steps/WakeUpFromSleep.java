/*
 * Gives a sleeping defender a chance to wake when a hit's damage after resists exceeds the sleep
 * effect's wake-up threshold. The excess divided by eight is the chance passed to Utils.roll. A
 * successful roll removes the sleep effect through the status effects service.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Utils;

public class WakeUpFromSleep implements CombatSequenceAction {

    private final GameContextService service;

    public WakeUpFromSleep(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {

        Entity attacker = result.attacker;
        Entity defender = result.defender;

        StatusEffectsService statusEffectsService = service.statusEffectsService;

        if (defender.statusEffectComponent == null) {
            return;
        }

        SleepActiveStatusEffect sleep = defender.statusEffectComponent.getSleep();

        if (sleep == null) {
            return;
        }

        int damage = result.totalDamageAfterResists;

        double overDamage = damage - sleep.wakeupMinDamage;

        if (overDamage <= 0) {
            return;
        }

        // Each point of damage above the threshold adds one eighth, so 4 over gives 0.5 and 8 or
        // more over gives 1 or higher.
        double wakeProbability = overDamage / 8;

        if (Utils.roll(wakeProbability)) {
            statusEffectsService.remove(defender, SleepActiveStatusEffect.class);
        }
    }
}
