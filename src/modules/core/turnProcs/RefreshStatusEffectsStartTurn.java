/*
 * The start-of-turn counterpart of RefreshStatusEffects for the player and monsters. It calls
 * refreshStatusEffects with an extra true argument and recomputes the entity's stats when that
 * call reports a change. Unlike the end-turn version, it has no corruption handling.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class RefreshStatusEffectsStartTurn extends EntityProcStartTurn {
    private final GameContextService service;

    public RefreshStatusEffectsStartTurn(GameContextService service) {
        super("RefreshStatusEffectsStartTurn", EntityProcType.PlayerAndMonsters, 10);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        var statusEffectsService = this.service.statusEffectsService;
        var refreshStatsService = this.service.refreshStatsService;

        boolean didChange = statusEffectsService.refreshStatusEffects(entity, true);
        if (didChange) refreshStatsService.refreshStats(entity);
    }
}
