/*
 * Clears the shared playerWasAttackedLastTurn flag on the game context service at the end of the
 * player's turn; the entity argument is not read.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class RefreshAttackedLastTurnFlag extends EntityProcEndTurn {
    private final GameContextService service;

    public RefreshAttackedLastTurnFlag(GameContextService service) {
        super("RefreshAttackedLastTurnFlag", EntityProcType.PlayerOnly, 10);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        this.service.playerWasAttackedLastTurn = false;
    }
}
