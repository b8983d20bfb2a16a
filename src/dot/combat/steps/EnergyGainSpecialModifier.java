/*
 * Combat step that gives energy when the player kills with an attack that carries a
 * GainEnergyOnKill special modifier.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;
import dot.data.abilities.AbilityAttackSpecialModifierType;

public class EnergyGainSpecialModifier implements CombatSequenceAction {

    private final GameContextService service;

    public EnergyGainSpecialModifier(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {
        var attacker = result.attacker;
        var defender = result.defender;
        var player = service.player;

        if (!attacker.isPlayer())
            return;

        // The kill is checked before the modifier lookup, so attacks that leave the defender alive
        // never search the list.
        if (!defender.isDead())
            return;

        // Only the first GainEnergyOnKill modifier counts; its amount goes to service.player.
        var gainEnergyOnKill = result.specialModifiers.stream()
                .filter(x -> x.type == AbilityAttackSpecialModifierType.GainEnergyOnKill)
                .findFirst()
                .orElse(null);

        if (gainEnergyOnKill == null)
            return;

        service.modifyHealthService.addEnergy(player, gainEnergyOnKill.amount);
    }
}
