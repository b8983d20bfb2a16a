/*
 * Adds rules that count rule passes while the entity is in one of the overridden states with
 * isPassive at 0. When the aggressionTimeout count reaches aggressiveTimeout, the rules reset the
 * count, make the entity neutral, set isPassive to 1 and switch to returnState. initialize sets
 * the counter to zero on the start rule, so the count begins fresh.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import dalrovel.StringUtils;

import java.util.List;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Conditions;

class AggressionTimeoutBehaviorPackage implements BehaviorPackage {
	private List<String> statesToOverride;
	public String returnState;
	/**
	 * The factory always replaces this default of 15 with its configured value.
	 */
	public int aggressiveTimeout = 15;
	public String passiveSprite;
	
	public AggressionTimeoutBehaviorPackage(List<String> statesToOverride, String returnState) {
		this.statesToOverride = statesToOverride;
		this.returnState = returnState;
	}
	
	@Override
	public void apply(RuleSet ruleSet) {
		// Counting stops once isPassive is set to 1, so a calmed entity does not keep building
		// toward another timeout.
		ruleSet.whenInState(statesToOverride).and(Conditions.equal("isPassive",0))
			.thenPerformAction(Actions.increaseCount("aggressionTimeout"));
		ruleSet.whenInState(statesToOverride).and(Conditions.equalOrGreater("aggressionTimeout",aggressiveTimeout))
			.thenPerformAction(Actions.setValue("aggressionTimeout", 0))
			.thenPerformAction(Actions.makeNeutral())
			.thenPerformAction(Actions.setValue("isPassive", 1))
			.thenSetState(returnState);
		// The sprite rule uses the same threshold test as the timeout rule and is skipped only
		// when passiveSprite is exactly "none".
		if (!StringUtils.isEqual(passiveSprite, "none")) {
			ruleSet.whenInState(statesToOverride).and(Conditions.equalOrGreater("aggressionTimeout", aggressiveTimeout))
				.thenPerformAction(Actions.setSprite(passiveSprite));
		}
	}

	@Override
	public void initialize(Rule startRule) {
		startRule.thenPerformAction(Actions.setValue("aggressionTimeout", 0));
	}

}
