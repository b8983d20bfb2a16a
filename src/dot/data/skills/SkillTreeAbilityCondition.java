/*
 * Condition that holds when the player has unlocked a given ability, or any ability reached by
 * following that ability's chain of replacers. Its three print methods render the ability's name
 * as plain text, a wiki link or localizable text. When the ability bank yields nothing for the
 * key, they fall back to the raw key marked with "(!)".
 */
package dot.data.skills;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;

import dalrovel.localization.LocalizableText;
import dalrovel.logic.Condition;

public class SkillTreeAbilityCondition implements Condition {
	/**
	 * Resolved through AbilityBank on every call rather than cached, so abilities loaded later are
	 * still found.
	 */
	private final String abilityKey;

	public SkillTreeAbilityCondition(String abilityKey) {
		this.abilityKey = abilityKey;
	}

	@Override
	public boolean test() {
		GameContextService service = GameContextService.serviceLocator;
		PlayerAbilities playerAbilities = service.playerAbilities;

		AbilityData ability = AbilityBank.instance.getSafe(abilityKey);
		// An unknown key fails outright, even if an unlocked ability happens to carry that key.
		if (ability == null) return false;

		boolean isUnlocked = playerAbilities.unlockedAbilities.stream().anyMatch(x -> x.key.equals(abilityKey));
		if (isUnlocked) return true;

		// this ability was replaced by another, so check for that instead.
		AbilityData replaces = ability.getReplacer();
		// Example: if A is replaced by B and B by C, a player holding only C still passes the
		// condition for A.
		while (replaces != null) {
			// Copy needed because the lambda may only capture an effectively final variable, and
			// replaces changes each pass.
			AbilityData finalReplaces = replaces;
			isUnlocked = playerAbilities.unlockedAbilities.stream().anyMatch(x -> x.key.equals(finalReplaces.key));
			if (isUnlocked) return true;
			replaces = replaces.getReplacer();
		}
		return false;
	}

	@Override
	public String print() {
		AbilityData ability = AbilityBank.instance.getSafe(abilityKey);
		if (ability != null) {
			return ability.name;
		}
		return abilityKey + "(!)";
	}

	@Override
	public String wikiPrint() {
		AbilityData ability = AbilityBank.instance.getSafe(abilityKey);
		if (ability != null) {
			return "[[" + ability.name + "]]";
		}
		return abilityKey + "(!)";
	}

	@Override
	public LocalizableText tooltipPrintText() {
		AbilityData ability = AbilityBank.instance.getSafe(abilityKey);
		if (ability != null) {
			return ability.nameText;
		}
		return LocalizableText.T(abilityKey + "(!)");
	}
}
