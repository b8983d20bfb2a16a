/*
 * Decides whether requirements are met. Several overloads loop over Requirement lists and stop at
 * the first failure. A null list counts as met. Another overload resolves an ability key through
 * the AbilityBank first, and the last checks an item's skill level and ability prerequisites
 * against the player's skills and unlocked abilities.
 */
package dot.interaction.abilities;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.requirements.Requirement;
import dot.data.skills.HasAbilityRequirements;
import dot.data.skills.SkillData;
import dot.engine.component.Entity;

import dalrovel.StringUtils;
import dalrovel.annotations.NotNull;
import dalrovel.logic.Condition;

import java.util.ArrayList;

public class RequirementsService {
	private final GameContextService service;

	public RequirementsService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Checks the list against the given entity with no ability context; null is passed as the
	 * ability. showMessage is forwarded to each check.
	 */
	public boolean requirementTest(
			ArrayList<Requirement> requirements, 
			Entity entity,
			boolean showMessage) {

		if (requirements == null)
			return true;

		for (Requirement abilityRequirement : requirements) {
			boolean result = abilityRequirement.check(service, null, entity, showMessage);

			if (result == false)
				return false;
		}

		return true;
	}

	// This is for a more generic "can the player do this"
	public boolean requirementTest(
			ArrayList<Requirement> requirements, 
			boolean showMessage) {

		// Same loop as the entity overload, always run against the player from the game context.
		Entity player = service.player;

		if (requirements == null)
			return true;

		for (Requirement abilityRequirement : requirements) {
			boolean result = abilityRequirement.check(service, null, player, showMessage);

			if (result == false)
				return false;
		}

		return true;
	}

	public boolean requirementTest(
			@NotNull AbilityData ability, 
			Entity entity, 
			boolean showMessage)  {

		if (ability.requirements == null)
			return true;

		for (Requirement abilityRequirement : ability.requirements) {
			// Passes the ability itself, so each Requirement can check against it.
			boolean result = abilityRequirement.check(service, ability, entity, showMessage);

			if (result == false)
				return false;
		}

		return true;
	}

	public boolean requirementTest(String abilityKey, Entity entity, boolean showMessage) {

		// null test in ability bank
		AbilityData ability = AbilityBank.instance.getSafeWithWarning(abilityKey);

		// An unknown key fails the test rather than passing it.
		if (ability == null)
			return false;

		boolean result = requirementTest(ability, entity, showMessage);

		return result;
	}

	/**
	 * Checks in a fixed order. First, a required level above 0 must be reached in the given skill.
	 * Then a non-null Condition decides the result alone. Then a non-empty "all" list passes only
	 * if every ability in it is unlocked. Otherwise at least one ability from the "any" list must
	 * be unlocked. If both lists are empty and there is no condition, the result is false.
	 */
	public boolean requirementTest(HasAbilityRequirements item, SkillData skill) {

		// skill level
		if (item.getRequiredLevel() != null && item.getRequiredLevel() > 0) {
			int level = service.playerSkills.getSkillLevel(skill);

			if (level < item.getRequiredLevel())
				return false;
		}

		// required ability
		ArrayList<AbilityData> unlockedAbilities = service.playerAbilities.unlockedAbilities;
		Condition requiresCondition = item.getRequires();

		if (requiresCondition != null) {
			return requiresCondition.test();
		}

		// The comma-separated keys are turned into AbilityData through the bank's lookup.
		ArrayList<AbilityData> allNeededAbilities = StringUtils.commaSplit(
				item.getRequiresAbilityAll(), 
				AbilityBank.instance::getSafeWithWarning);

		for (AbilityData ability : allNeededAbilities) {
			if (!unlockedAbilities.contains(ability))
				return false;
		}

		if (!allNeededAbilities.isEmpty()) {
			return true;
		}

		// else any "OR" conditions
		ArrayList<AbilityData> alternateNeededAbilities = StringUtils.commaSplit(
				item.getRequiresAbilityAny(), 
				AbilityBank.instance::getSafeWithWarning);

		boolean isAlternateMatch = false;

		// For example, with an empty "all" list and an "any" list of a,b where only b is unlocked,
		// the loop stops at b and the test passes.
		for (AbilityData ability : alternateNeededAbilities) {
			if (unlockedAbilities.contains(ability)) {
				isAlternateMatch = true;
				break;
			}
		}

		if (isAlternateMatch) {
			return true;
		}

		return false;
	}

}
