/*
 * Compares the player's energy against a single threshold from the parameters. Only the first key
 * present is used, checked in the order "lessthan", "moreThan", then "lessThanOrEqualPercent".
 * With none of them present, the condition fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;

import dalrovel.Params;

public class PlayerHasEnergy extends Condition {

    @Override
    public String getKey() {
        return "PlayerHasEnergy";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        EnergyComponent energyComponent = service.player.energyComponent;

        // The key is spelled all lowercase, and the test is strict, so energy 5 with lessthan 5
        // gives false.
        Integer lessThan = params.getInt("lessthan");
        if (lessThan != null) {
            return energyComponent.getEnergy() < lessThan;
        }

        Integer moreThan = params.getInt("moreThan");
        if (moreThan != null) {
            return energyComponent.getEnergy() > moreThan;
        }

        Double lessThanOrEqualPercent = params.getDouble("lessThanOrEqualPercent");
        if (lessThanOrEqualPercent != null) {
            // Inclusive bound on the percent, unlike the two strict integer checks above.
            return energyComponent.getEnergyPercent() <= lessThanOrEqualPercent;
        }

        return false;
    }

}
