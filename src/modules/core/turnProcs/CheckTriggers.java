/*
 * At the end of each turn, semi-turns included, passes the entity to TriggerService.CheckTriggers.
 * The check is skipped in the overworld.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;
import dot.interaction.TriggerService;

public class CheckTriggers extends EntityProcEndTurn {

    private final GameContextService service;

    public CheckTriggers(GameContextService service) {
        super("CheckTriggers", EntityProcType.PlayerAndMonsters, 10);
        // Makes this proc run on semi-turns as well as full turns.
        this.runSemiTurn = true;
        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        TriggerService triggerService = service.triggerService;

        if (service.isOverworld) {
            return;
        }

        triggerService.CheckTriggers(entity);
    }

}
