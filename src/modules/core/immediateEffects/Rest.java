/*
 * Builds the "Rest" immediate effect, which grants a target energy equal to its own total
 * OnTurnWaitEnergyRecovery stat through the health service.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class Rest implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("Rest", this);
    }

    @Override
    public boolean execute(GameContextService gameContext, Entity target, Params params) {
        EnergyComponent energyComponent = target.energyComponent;
        // Entities without an energy component are skipped, and the effect reports failure.
        if (energyComponent == null) {
            return false;
        }

        double amount = target.statsComponent.getTotal(DefinedStatModifiers.OnTurnWaitEnergyRecovery);
        gameContext.modifyHealthService.addEnergy(target, amount);
        return true;
    }

    @Override
    public String getDescription(GameContextService gameContext, Params params) {
        // The description reads the player's stat rather than a target's, because no target is
        // passed to this method.
        double amount = gameContext.player.statsComponent.getTotal(DefinedStatModifiers.OnTurnWaitEnergyRecovery);
        return "Gain " + amount + " energy";
    }
}
