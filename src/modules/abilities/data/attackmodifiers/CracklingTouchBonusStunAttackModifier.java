/*
 * Adds a configured magic stun chance to attacks made with abilities of the Fulmination skill.
 * `create` builds a configured copy from `Params`, and `execute` checks the ability used by the
 * attack before adding the bonus. `abilityText` applies the same skill check, plus a check for
 * targetable abilities, to decide whether to return text or null.
 */
package modules.abilities.data.attackmodifiers;

import dot.GameContextService;
import dot.combat.AttackResult;
import dot.combat.attackmodifier.AttackModifier;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityTypes;
import dot.data.skills.Skills;

import dalrovel.Params;

public class CracklingTouchBonusStunAttackModifier extends AttackModifier {

	/**
	 * Set only through `create`; an instance built by the no-argument constructor keeps 0.0 and so
	 * adds nothing.
	 */
	public double magicStunChance;

	public CracklingTouchBonusStunAttackModifier() {
		super("CracklingTouchBonusStun");
	}

	@Override
	public void execute(GameContextService gameContext, AttackResult attackResult) {
		var ability = attackResult.abilityUsed;
		if (ability == null) {
			return;
		}
		// `getSafe` may return null for an unknown key, and the attack is then left unchanged.
		var abilityData = AbilityBank.instance.getSafe(ability.key);
		if (abilityData == null) {
			return;
		}
		var skill = abilityData.skill;
		if (skill == null) {
			return;
		}
		if (skill != Skills.Fulmination) {
			return;
		}
		// The configured value is added as-is; for example, 0.25 adds 0.25 to `MagicStunChance` on
		// this attack only.
		attackResult.modifiers.add(DefinedStatModifiers.MagicStunChance, this.magicStunChance);
	}

	@Override
	public AttackModifier create(Params parameters) {
		// A missing `MagicStunChance` parameter falls back to 0.0, which gives a modifier that
		// adds zero.
		var MagicStunChance = parameters.getDouble("MagicStunChance", 0.0);

		var result = new CracklingTouchBonusStunAttackModifier();
		result.magicStunChance = MagicStunChance;
		return result;
	}

	/**
	 * Returns null unless the ability has a skill, that skill is Fulmination, and its type is
	 * Target.
	 */
	public String abilityText(AbilityData ability) {
		var skill = ability.skill;
		if (skill == null) {
			return null;
		}
		if (skill != Skills.Fulmination) {
			return null;
		}

		// Only apply to targetable spells.
		if (ability.type != AbilityTypes.Target) {
			return null;
		}

		return "test";
	}
}
