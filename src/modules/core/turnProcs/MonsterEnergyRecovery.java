/*
 * Adds energy to a monster at each start of turn, equal to its total OnTurnEnergyRecovery stat,
 * through the modify-health service. Monsters without an energy or a stats component are skipped.
 */
package modules.core.turnProcs;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcType;
import dot.engine.component.Entity;

public class MonsterEnergyRecovery extends EntityProcStartTurn {
    private final GameContextService service;

    public MonsterEnergyRecovery(GameContextService service) {
        super("MonsterEnergyRecovery", EntityProcType.MonstersOnly, 7);

        this.service = service;
    }

    @Override
    public void execute(Entity entity) {
        final var modifyHealthService = this.service.modifyHealthService;

        if (entity.energyComponent == null) return;
        if (entity.statsComponent == null) return;

        // The total is passed on without a sign check, so a zero or negative value still reaches
        // addEnergy.
        double energyGain = entity.statsComponent.getTotal(DefinedStatModifiers.OnTurnEnergyRecovery);
        modifyHealthService.addEnergy(entity, energyGain);
    }
}
