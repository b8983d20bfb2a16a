/*
 * Combat step that shortens a player ability's cooldown when the attack killed its target. It
 * reads the amount from the first ReduceCoolDownOnKill special modifier on the result.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;

public class CooldownReductionSpecialModifier implements CombatSequenceAction {

    private final GameContextService service;

    public CooldownReductionSpecialModifier(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {
        var attacker = result.attacker;
        var defender = result.defender;
        var abilityService = service.abilityService;

        var ability = result.abilityUsed;

        if (ability == null)
            return;

        // Only AbilityData abilities qualify; any other ability type leaves the cooldown as it is.
        if (ability instanceof AbilityData playerAbility) {
            if (!attacker.isPlayer())
                return;

            if (!defender.isDead())
                return;

            // If several ReduceCoolDownOnKill modifiers are present, only the first one's amount
            // is used.
            var reduceCoolDownOnKill = result.specialModifiers.stream()
                    .filter(x -> x.type == AbilityAttackSpecialModifierType.ReduceCoolDownOnKill)
                    .findFirst()
                    .orElse(null);

            if (reduceCoolDownOnKill == null)
                return;

            abilityService.reduceCoolDown(playerAbility, reduceCoolDownOnKill.amount);
        }
    }
}
