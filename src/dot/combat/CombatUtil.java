/*
 * Builds the inputs for a combat run. One helper turns a list of stat modifiers into a flat
 * modifier set, keeping only those whose requirements pass and using each one's total for the
 * attacker. The other fills a new AttackResult from explicit values or from AttackDetails,
 * choosing the player or monster ability and setting the effects-only, modifiers-only and magic
 * flags from the special modifiers.
 */
package dot.combat;

import dot.GameContextService;
import dot.combat.animation.AttackDetails;
import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityAttackSpecialModifier;
import dot.data.abilities.AbilityAttackSpecialModifierType;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.abilities.MonsterAbilityData;
import dot.engine.component.Entity;
import dot.interaction.abilities.RequirementsService;

import java.util.ArrayList;

public class CombatUtil {

	public static AbilityModifiersFlat fromAbilityAttack(Entity attacker, ArrayList<StatModifier> modifiers) {
		AbilityModifiersFlat stats = new AbilityModifiersFlat();
		GameContextService service = GameContextService.serviceLocator;
		RefreshStatsService refreshStatsService = service.refreshStatsService;

		RequirementsService requirementsService = service.requirementsService;

		for (StatModifier modifier : modifiers) {
			// Modifiers whose requirements fail are skipped entirely, so an empty or all-failing
			// list yields an empty set.
			boolean result = requirementsService.requirementTest(modifier.requirements, false);

			if (!result) {
				continue;
			}

			double amount = refreshStatsService.getStatTotal(attacker, modifier, null);
			stats.add(modifier.type, amount);
		}

		return stats;
	}

	public static AttackResult createAttackResult(Entity attacker, Entity defender, AbilityData ability, MonsterAbilityData monsterAbility, AbilityModifiersFlat modifiers, AbilityModifiersFlat defenderModifiers, ArrayList<StatusEffectDefinition> statusEffects, ArrayList<AbilityAttackSpecialModifier> specialModifiers) {
		AttackResult attackResult = new AttackResult();

		// Players record the player ability and everyone else the monster ability, so the other
		// argument is ignored.
		if (attacker.isPlayer()) {
			attackResult.abilityUsed = ability;
		} else {
			attackResult.abilityUsed = monsterAbility;
		}

		attackResult.attacker = attacker;
		attackResult.defender = defender;
		attackResult.specialModifiers = specialModifiers;
		attackResult.modifiers = modifiers;
		attackResult.defenderModifiers = defenderModifiers;
		attackResult.statusEffects = statusEffects;

		// Set only after specialModifiers and the other fields have been assigned on the result.
		attackResult.isEffectsOnly = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.EffectsOnly);
		attackResult.isModifiersOnly = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.ModifiersOnly);
		attackResult.isMagic = attackResult.hasSpecialModifier(AbilityAttackSpecialModifierType.IsMagic);

		return attackResult;
	}

	/**
	 * Maps the details' target and target modifiers onto the defender and defender modifiers.
	 */
	public static AttackResult createAttackResult(AttackDetails attackDetails) {
		AttackResult attackResult = createAttackResult(attackDetails.attacker,
				attackDetails.target,
				attackDetails.ability,
				attackDetails.monsterAbility,
				attackDetails.modifiers,
				attackDetails.targetModifiers,
				attackDetails.statusEffects,
				attackDetails.specialModifiers);

		return attackResult;
	}

}
