/*
 * Reduces the energy cost of fulmination abilities by the player's FulminationMagicCostReduction
 * stat total and hands the arithmetic to MeleeCostReduction.reduceAbilityCost.
 */
package modules.skills.interaction.fulmination;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;
import dot.engine.component.Entity;

import modules.skills.interaction.chivalry.MeleeCostReduction;

public class FulminationMagicCostReduction extends AbilityStatIntercepter {

    private final GameContextService service;

    public FulminationMagicCostReduction(GameContextService service) {
        super("FulminationMagicCostReduction", AbilityStatIntercepterType.EnergyCost);
        this.service = service;
    }

    @Override
    public double update(AbilityData ability, double currentValue) {
        Entity player = service.player;

        if (ability.skill == null)
            return currentValue;

        // Matches on the skill key directly, whereas the speed intercepter calls skill.is.
        boolean isFulmination = ability.skill.key.equals("fulmination");

        if (!isFulmination)
            return currentValue;

        double costReduction = player.statsComponent.getTotal("FulminationMagicCostReduction");

        // There is no zero check here, so a zero stat total still goes through reduceAbilityCost.
        return MeleeCostReduction.reduceAbilityCost(currentValue, costReduction);
    }

}
