/*
 * A player-only start-of-turn step that calls AbilityService.playerTurnRefresh, which takes no
 * arguments, so the entity passed to execute is not used.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.gui.abilities.AbilityService;

public class RefreshPlayerAbilities extends EntityProcStartTurn {
    private final GameContextService service;

    public RefreshPlayerAbilities(GameContextService service) {
        super("RefreshPlayerAbilities", EntityProcType.PlayerOnly, 2);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        AbilityService abilityService = this.service.abilityService;
        abilityService.playerTurnRefresh();
    }
}
