/*
 * A player-only start-of-turn step that passes the entity to the refresh-stats service's
 * refreshPlayerPassives.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class RefreshPlayerPassiveAbilities extends EntityProcStartTurn {
    private final GameContextService service;

    public RefreshPlayerPassiveAbilities(GameContextService service) {
        super("RefreshPlayerPassiveAbilities", EntityProcType.PlayerOnly, 4);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        var refreshStatsService = this.service.refreshStatsService;
        refreshStatsService.refreshPlayerPassives(entity);
    }
}
