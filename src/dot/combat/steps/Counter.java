/*
 * Combat step that reflects damage back onto an attacker whose IsCountered stat is positive, but
 * only when the player is the defender.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.DefinedStatModifiers;

public class Counter implements CombatSequenceAction {

    private final GameContextService service;

    public Counter(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {
        var combatService = service.combatService;
        var attacker = result.attacker;
        var defender = result.defender;

        if (!defender.isPlayer())
            return;

        // must not be dodged or wiffed
        if (result.isDamagePrevented())
            return;

        // check for counter stat
        var isCountered = result.getStat(DefinedStatModifiers.IsCountered, attacker);

        if (isCountered <= 0)
            return;

        // the attacker takes the damage back, capped at its remaining life
        var counterDamage = result.getTotalDamageBeforeResists();

        result.selfDamage = Math.min(counterDamage, attacker.lifeComponent.getLife());
        result.isCountered = true;

        // The defender is passed as the first argument and the attacker as the second, with the
        // capped amount; isCountered is set before this call.
        combatService.preProcessDealDamage(defender, attacker, result.selfDamage);
    }
}
