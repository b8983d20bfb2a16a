/*
 * Checks whether the entity resolved as the trigger's target was among those struck by the
 * player's most recent attack. It reads the combat context the game service keeps for that attack.
 * With no stored context or no resolvable target, it fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.combat.animation.CombatContext;
import dot.engine.component.Entity;
import dot.interaction.triggers.TriggerUtil;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

import java.util.List;
import java.util.stream.Collectors;

public class PlayerHitTargetWithLastAttack extends Condition {

    @Override
    public String getKey() {
        return "PlayerHitTargetWithLastAttack";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        CombatContext context = service.lastPlayerAttackCombatContext;

        if (context == null) {
            return false;
        }

        Entity target = TriggerUtil.getTarget(service, defaultEntity, params);

        if (target == null) {
            return false;
        }

        // Each result is read with get(), and null ones are dropped before every target from every
        // remaining result is collected into one list.
        List<Entity> allTargets = context.results.stream()
            .map(x -> x.get())
            .filter(x -> x != null)
            .flatMap(x -> x.getAllTargets().stream())
            .collect(Collectors.toList());

        // Entities are matched by Id, not by reference.
        return allTargets.stream().anyMatch(x -> x.Id == target.Id);
    }

}
