/*
 * Item use speed interceptor that sets the use speed of food to zero. This happens only while the
 * player meets the requirements of furious_consumption and is in any stance.
 */
package modules.skills.interaction.cooking;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.abilities.AbilityBank;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.data.statuseffects.StanceStatusEffect;
import dot.engine.component.StatusEffectComponent;

public class FuriousConsumptionFoodUseSpeed extends ItemStatInterceptor {
	private final GameContextService service;

	public FuriousConsumptionFoodUseSpeed(GameContextService service) {
		super("FuriousConsumptionFoodUseSpeed", ItemStatInterceptorType.ItemUseSpeed);
		this.service = service;
	}

	@Override
	public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
		var player = service.player;
		var requirementsService = service.requirementsService;

		if(!item.isFood())
			return currentValue;
		// If the ability is not found in the bank, the value passes through rather than failing.
		var abilityData = AbilityBank.instance.getSafeWithWarning("furious_consumption");
		if(abilityData == null)
			return currentValue;
		// Tests the ability's own requirements against the player; if they are not met, the speed
		// stays unchanged.
		if(!requirementsService.requirementTest(abilityData, player, false))
			return currentValue;
		StatusEffectComponent statusEffectComponent = player.statusEffectComponent;
		StanceStatusEffect stance = statusEffectComponent.getStance();
		if(stance == null)
			return currentValue;

		// Returns zero outright, discarding currentValue whatever it was.
		return 0;
	}
}
