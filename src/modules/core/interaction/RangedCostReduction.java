/*
 * Intercepts ability energy costs and lowers them for abilities whose skill key is "ranged",
 * "arbalism" or "archery". The amount comes from the player's RangedCostReduction stat total, and
 * the arithmetic is done by the same helper that MeleeCostReduction provides.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;
import dot.engine.component.Entity;

import java.util.ArrayList;

import modules.skills.interaction.chivalry.MeleeCostReduction;

public class RangedCostReduction extends AbilityStatIntercepter  {
	private final GameContextService service;
	
	public RangedCostReduction(GameContextService service) {
		super("RangedCostReduction", AbilityStatIntercepterType.EnergyCost);
		this.service = service;
	}
	
	@Override
	public double update(AbilityData ability, double currentValue) {
		Entity player = this.service.player;
		// Abilities with no skill, and below any skill outside the three keys, get currentValue
		// back unchanged.
		if(ability.skill == null) return  currentValue;
		
		ArrayList<String> rangedSkills = new ArrayList<String>();
		rangedSkills.add("ranged");
		rangedSkills.add("arbalism");
		rangedSkills.add("archery");
		
		boolean isRangedSkill = rangedSkills.stream().anyMatch(x -> ability.skill.key.equals(x));
		
		if(!isRangedSkill) return currentValue;
		
		// The reduction is always read from the player entity, whichever entity uses the ability.
		double rangedCostReduction = player.statsComponent.getTotal("RangedCostReduction");		
		
		return MeleeCostReduction.reduceAbilityCost(currentValue, rangedCostReduction);
	}
}
