/*
 * Combat step that applies an attack's own status effect definitions to the defender and then
 * refreshes the defender's stats.
 */
package dot.combat.steps;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.CombatSequenceAction;

public class ApplyCustomStatusEffects implements CombatSequenceAction {

    private final GameContextService service;

    public ApplyCustomStatusEffects(GameContextService service) {
        this.service = service;
    }

    @Override
    public void execute(AttackResult result) {
        var statusEffects = result.statusEffects;
        var statusEffectsService = service.statusEffectsService;
        var refreshStatsService = service.refreshStatsService;

        var attacker = result.attacker;
        var defender = result.defender;

        // A null or empty effect list skips both the apply and the refresh.
        if (statusEffects == null)
            return;

        if (statusEffects.isEmpty())
            return;

        statusEffectsService.applyEffectsFromDefinition(defender, attacker, statusEffects, false);
        // The refresh comes after the apply so stats that read status effects include the ones
        // just added.
        refreshStatsService.refreshStats(defender);
    }
}
