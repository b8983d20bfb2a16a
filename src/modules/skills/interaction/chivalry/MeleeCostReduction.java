/*
 * Reduces the energy cost of melee-skill abilities by the player's MeleeCostReduction stat. It
 * does this through the static reduceAbilityCost helper, which NatureMagicCostReduction also
 * calls.
 */
package modules.skills.interaction.chivalry;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;

public class MeleeCostReduction extends AbilityStatIntercepter {
	private final GameContextService service;

	/**
	 * Scales a cost by one minus the reduction, e.g. 10 with 0.3 gives 7; a zero cost, or a
	 * reduction at or below zero, is returned as is.
	 */
	public static double reduceAbilityCost(double currentValue, double costReduction) {
		if(currentValue == 0 || costReduction <= 0)
			return currentValue;

		var multiplier = 1 - costReduction;
		// Caps the discount at 95%: a reduction of 1.2 still leaves a multiplier of 0.05, so 10
		// becomes 0.5.
		if(multiplier < .05)
			multiplier = .05;

		var energyCost = currentValue * multiplier;
		// A product at or below zero becomes Double.MIN_VALUE, the smallest positive double, so no
		// zero or negative cost is returned from this step.
		if(energyCost <= 0)
			energyCost = Double.MIN_VALUE;

		return energyCost;
	}

	public MeleeCostReduction(GameContextService service) {
		super("MeleeCostReduction", AbilityStatIntercepterType.EnergyCost);
		this.service = service;
	}

	@Override
	public double update(AbilityData ability, double currentValue) {
		var player = service.player;

		if(ability.skill == null)
			return currentValue;
		boolean isMeleeSkill = ability.skill.isMelee();
		if(!isMeleeSkill)
			return currentValue;

		var meleeCostReduction = player.statsComponent.getTotal("MeleeCostReduction");
		return reduceAbilityCost(currentValue, meleeCostReduction);
	};

}
