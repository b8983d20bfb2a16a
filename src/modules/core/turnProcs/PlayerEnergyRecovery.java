/*
 * A player-only start-of-turn step that adds the entity's total OnTurnEnergyRecovery stat as
 * energy through the modify-health service.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class PlayerEnergyRecovery extends EntityProcStartTurn {
    private final GameContextService service;

    public PlayerEnergyRecovery(GameContextService service) {
        super("EnergyRecovery", EntityProcType.PlayerOnly, 7);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        Entity player = this.service.player;
        var modifyHealthService = this.service.modifyHealthService;
        var statusEffectsService = this.service.statusEffectsService;

        // Reads stats from the passed entity, not from the player or status-effects locals above,
        // and hands the double to addEnergy without rounding.
        double energyGain = entity.statsComponent.getTotal(DefinedStatModifiers.OnTurnEnergyRecovery);
        modifyHealthService.addEnergy(entity, energyGain);
    }
}
