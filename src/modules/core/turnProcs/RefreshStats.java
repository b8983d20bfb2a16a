/*
 * A start-of-turn step for the player and monsters that recomputes the entity's stats through the
 * refresh-stats service, with the inherited runSemiTurn flag set.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class RefreshStats extends EntityProcStartTurn {
    private final GameContextService service;

    public RefreshStats(GameContextService service) {
        super("RefreshStats", EntityProcType.PlayerAndMonsters, 5);
        this.runSemiTurn = true;

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        var refreshStatsService = this.service.refreshStatsService;
        refreshStatsService.refreshStats(entity);
    }
}
