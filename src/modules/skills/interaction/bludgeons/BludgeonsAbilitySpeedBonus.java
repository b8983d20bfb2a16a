/*
 * Ability speed interceptor that lowers the speed multiplier of bludgeon-family skills by the
 * player's BludgeonAbilityHaste total.
 */
package modules.skills.interaction.bludgeons;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStatIntercepter;
import dot.data.abilities.AbilityStatIntercepterType;

public class BludgeonsAbilitySpeedBonus extends AbilityStatIntercepter {
	private final GameContextService service;

	public BludgeonsAbilitySpeedBonus(GameContextService service) {
		super("BludgeonsAbilitySpeedBonus", AbilityStatIntercepterType.AbilitySpeedMultiplier);
		this.service = service;
	}

	@Override
	public double update(AbilityData ability, double currentValue) {
		var player = service.player;

		// Abilities without a skill pass through unchanged, as do skills other than bludgeons,
		// maces, staffs or flails.
		if(ability.skill == null)
			return currentValue;
		boolean isBludgeonType = ability.skill.is("bludgeons", "maces", "staffs", "flails");
		if(!isBludgeonType)
			return currentValue;

		double speedBonus = player.statsComponent.getTotal(DefinedStatModifiers.BludgeonAbilityHaste);
		// A zero total returns the value unchanged; a negative total would raise it in the
		// subtraction below.
		if(speedBonus == 0)
			return currentValue;
		// Haste is subtracted, not multiplied: a multiplier of 1.0 with 0.15 haste becomes 0.85.
		var updatedValue = currentValue - speedBonus;

		return updatedValue;
	};

}
