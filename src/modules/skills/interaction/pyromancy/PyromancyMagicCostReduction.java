/*
 * Lowers the energy cost of pyromancy abilities using the player's PyromancyMagicCostReduction
 * stat total, handing the arithmetic to the shared reduceAbilityCost helper on MeleeCostReduction.
 */
package modules.skills.interaction.pyromancy;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;

import modules.skills.interaction.chivalry.MeleeCostReduction;

public class PyromancyMagicCostReduction extends AbilityStatIntercepter {

    private final GameContextService service;

    public PyromancyMagicCostReduction(GameContextService service) {
        super("PyromancyMagicCostReduction", AbilityStatIntercepterType.EnergyCost);
        this.service = service;
    }

    @Override
    public double update(AbilityData ability, double currentValue) {
        var player = service.player;

        if( ability.skill == null )
            return currentValue;

        // The skill is matched by exact key string, so only the key "pyromancy" qualifies.
        var isPyromancy = ability.skill.key.equals("pyromancy");

        if( !isPyromancy )
            return currentValue;

        var natureCostReduction = player.statsComponent.getTotal("PyromancyMagicCostReduction");

        // Unlike the casting speed bonus, a zero total is not skipped here; the helper receives it
        // along with the current cost.
        return MeleeCostReduction.reduceAbilityCost(currentValue, natureCostReduction);
    }
}
