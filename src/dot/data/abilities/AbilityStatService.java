package dot.data.abilities;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.engine.component.Entity;
import dot.interaction.CalculatorService;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * An AbilityStatService is the data-service tied to a GameContext.
 * This service will return a calculated cost of an ability based on values in the GameContext.
 */
public class AbilityStatService
{
	private final GameContextService service;

	public AbilityStatService(GameContextService service)
	{
		this.service = service;
	}

	/**
	 * Rounds an energy cost to half values. <br>
	 * Less than 10: Rounds up to the nearest 1/2. <br>
	 * Above 10: Rounds up to the nearest whole amount.<br>
	 */
	public double roundEnergyCost(double energyCost)
	{
		// Exactly 10 takes the whole-number branch. For example, 12.1 becomes 13 and 3.2 becomes
		// 3.5.
		if(energyCost >= 10)
		{
			return Math.ceil(energyCost);
		}
		else
		{
			// Doubling, taking the ceiling and halving rounds up to a half: 3.2 → 6.4 → 7 → 3.5.
			return 0.5 * Math.ceil(energyCost * 2.0);
		}
	}

	/**
	 * The order is fixed. A dynamic value replaces the base cost, then the cost calculator runs,
	 * then interceptors, and rounding happens last so earlier steps see unrounded values.
	 */
	public double finalAbilityEnergy(AbilityData ability)
	{
		double energyCost = ability.energyCost;

		//Replace the value with the dynamic value.
		dot.data.dynamicvalues.DynamicValue dynamicEnergyCost = ability.dynamicEnergyCost;
		if(dynamicEnergyCost != null)
		{
			energyCost = dot.data.dynamicvalues.DynamicValue.getValue(dynamicEnergyCost, service);
		}

		energyCost = applyCostModifiers(ability, energyCost);

		//Do not intercept dynamic values.
		if(dynamicEnergyCost == null)
		{
			// When a dynamic value supplied the cost, interceptors are skipped.
			energyCost = applyInterceptors(ability, energyCost, AbilityStatIntercepterType.EnergyCost);
		}

		return roundEnergyCost(energyCost);
	}

	private double applyCostModifiers(AbilityData ability, double energyCost)
	{
		CalculatorService calculatorService = service.calculatorService;
		Entity player = service.player;

		String costCalculator = ability.costCalculator;

		// A null or empty calculator leaves the cost unchanged.
		if(costCalculator == null)
		{
			return energyCost;
		}
		if(costCalculator.isEmpty())
		{
			return energyCost;
		}

		//TODO - Always round energy cost before calculation?
		double roundedEnergyCost = Utils.round(energyCost, 2);

		// Saved before calculate so the parameter already holds this cost when the calculator
		// runs.
		Params.saveDynamicParam("ability_cost", roundedEnergyCost+"");
		double calculatedValue = calculatorService.calculate(ability.costCalculator, roundedEnergyCost, player);

		return calculatedValue;
	}

	public double applyInterceptors(AbilityData ability, double value, AbilityStatIntercepterType interceptorType)
	{
		// Interceptors run in HashMap iteration order, which is unspecified. Each one receives the
		// previous one's output.
		ArrayList<AbilityStatIntercepter> interceptors = AbilityStatIntercepters.instance.map
				.values()
				.stream()
				.filter(x -> x.type == interceptorType)
				.collect(Collectors.toCollection(ArrayList::new));

		for(AbilityStatIntercepter interceptor : interceptors)
		{
			value = interceptor.update(ability, value);
		}
		return value;
	}

	public double adjustAbilityStat(AbilityData ability, StatModifier modifier, double amount)
	{
		// Only movement and attack cost modifiers are adjusted. All other types, and amounts of
		// zero or less, pass through unrounded.
		if(modifier.type != DefinedStatModifiers.MovementCost && modifier.type != DefinedStatModifiers.AttackCost)
		{
			return amount;
		}

		if(amount <= 0)
		{
			return amount;
		}

		double adjustedAmount = applyInterceptors(ability, amount, AbilityStatIntercepterType.EnergyCost);

		return roundEnergyCost(adjustedAmount);
	}
}
