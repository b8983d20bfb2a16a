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

        // Only the first parameter present is checked, in the order lessthan, moreThan,
        // lessThanOrEqualPercent. Note the key "lessthan" is all lower case.
        Integer lessThan = params.getInt("lessthan");
        if (lessThan != null) {
            boolean result = energyComponent.getEnergy() < lessThan;
            return result;
        }

        Integer moreThan = params.getInt("moreThan");
        if (moreThan != null) {
            boolean result = energyComponent.getEnergy() > moreThan;
            return result;
        }

        Double lessThanOrEqualPercent = params.getDouble("lessThanOrEqualPercent");
        if (lessThanOrEqualPercent != null) {
            boolean result = energyComponent.getEnergyPercent() <= lessThanOrEqualPercent;
            return result;
        }

        // With none of the three parameters set, the condition fails.
        return false;
    }

}
