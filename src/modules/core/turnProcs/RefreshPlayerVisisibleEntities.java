/*
 * A player-only start-of-turn step that asks the player vision service to recompute the visible
 * entities; the entity argument is not read.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.visibility.PlayerVisionService;

public class RefreshPlayerVisisibleEntities extends EntityProcStartTurn {
    private final GameContextService service;

    public RefreshPlayerVisisibleEntities(GameContextService service) {
        super("RefreshPlayerVision", EntityProcType.PlayerOnly, 6);
        // Sets the inherited runSemiTurn flag, as MesmerizedMovement and RefreshStats also do.
        this.runSemiTurn = true;

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        PlayerVisionService playerVisionService = this.service.playerVisionService;
        playerVisionService.refreshVisibleEntities();
    }
}
