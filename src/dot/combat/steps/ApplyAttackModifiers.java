/*
 * Combat step that runs the player's global attack modifiers, in list order, against each attack
 * result it receives.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;

public class ApplyAttackModifiers implements CombatSequenceAction {

    private final GameContextService service;

    public ApplyAttackModifiers(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {
        var attackModifiers = service.playerGlobalAttackModifiers;

        // A null list means there are no modifiers. The step does not check who the attacker is.
        if (attackModifiers == null)
            return;

        for (var modifier : attackModifiers) {
            modifier.execute(service, result);
        }
    }
}
