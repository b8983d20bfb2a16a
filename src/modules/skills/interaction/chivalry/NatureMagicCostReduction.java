/*
 * Applies the same capped cost reduction as MeleeCostReduction to abilities whose skill key is
 * exactly "nature_magic", using the player's NatureMagicCostReduction stat total.
 */
package modules.skills.interaction.chivalry;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;

public class NatureMagicCostReduction extends AbilityStatIntercepter {
	private final GameContextService service;

	public NatureMagicCostReduction(GameContextService service) {
		super("NatureMagicCostReduction", AbilityStatIntercepterType.EnergyCost);
		this.service = service;
	}

	@Override
	public double update(AbilityData ability, double currentValue) {
		var player = service.player;

		if(ability.skill == null)
			return currentValue;
		// This is an exact key comparison, so only this one skill qualifies.
		boolean isNatureSkill = ability.skill.key.equals("nature_magic");
		if(!isNatureSkill)
			return currentValue;

		var natureCostReduction = player.statsComponent.getTotal("NatureMagicCostReduction");
		// Uses the shared helper: a reduction of 0.2 turns a cost of 5 into 4, and the multiplier
		// never drops below 0.05.
		return MeleeCostReduction.reduceAbilityCost(currentValue, natureCostReduction);
	};

}
