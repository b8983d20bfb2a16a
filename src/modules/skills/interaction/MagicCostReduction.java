/*
 * Intercepts an ability's energy cost. For abilities tied to a magic skill, it lowers the cost by
 * the player's total MagicCostReduction stat, using the melee cost-reduction formula. Abilities
 * with no skill or a non-magic skill keep their current cost.
 */
package modules.skills.interaction;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;

import modules.skills.interaction.chivalry.MeleeCostReduction;

public class MagicCostReduction extends AbilityStatIntercepter
{
	private final GameContextService service;
	
	public MagicCostReduction(GameContextService service)
	{
		// Registered under its name as an interceptor of the EnergyCost stat only.
		super("MagicCostReduction", AbilityStatIntercepterType.EnergyCost);
		
		this.service = service;
	}
	
	@Override
	public double update(AbilityData ability, double currentValue)
	{
		var player = service.player;
		
		if (ability.skill == null)
			return currentValue;
		
		if (ability.skill.isMagicSkill == false)
			return currentValue;
		
		var costReduction = player.statsComponent.getTotal("MagicCostReduction");
		
		return MeleeCostReduction.reduceAbilityCost(currentValue, costReduction);
	}
}
