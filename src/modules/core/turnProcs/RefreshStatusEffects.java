/*
 * At the end of each player or monster turn, refreshes the entity's status effects and recomputes
 * its stats only when that refresh reports a change, so the modifiers match the current effects.
 * For the player, it first runs corruptionFix, which can remove the corruption status before the
 * refresh sees it.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class RefreshStatusEffects extends EntityProcEndTurn {
    private final GameContextService service;

    public RefreshStatusEffects(GameContextService service) {
        super("RefreshStatusEffects", EntityProcType.PlayerAndMonsters, 10);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        var statusEffectsService = this.service.statusEffectsService;
        var refreshStatsService = this.service.refreshStatsService;

        if (entity.isPlayer()) corruptionFix();

        // The boolean result decides whether a stats recompute follows; when nothing changed, the
        // stats are left as they were.
        boolean didChange = statusEffectsService.refreshStatusEffects(entity);
        if (didChange) refreshStatsService.refreshStats(entity);
    }

    // Removes the player's corruption status when it has the removal trigger or no triggers at all
    private void corruptionFix() {
        var statusEffectsService = this.service.statusEffectsService;
        final var player = this.service.player;

        final var corruption = statusEffectsService.getFirstByKey(this.service.player, "corruption");
        if (corruption == null) return;

        // shouldHide is cleared whenever a corruption status exists, even if that status is then
        // kept.
        corruption.shouldHide = false;

        // The match on a trigger's definitionKey ignores case, and the next line adds an empty
        // trigger list as a second reason to remove.
        boolean isBrokenStatus = corruption.triggers.stream()
                .anyMatch(x -> x.definitionKey.equalsIgnoreCase("corruption_remove_1"));
        isBrokenStatus = isBrokenStatus || corruption.triggers.isEmpty();

        if (isBrokenStatus) statusEffectsService.removeByKey(player, "corruption");
    }
}
