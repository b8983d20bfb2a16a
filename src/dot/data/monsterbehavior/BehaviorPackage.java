package dot.data.monsterbehavior;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;

/**
 * MonsterBehaviorBuilder calls apply before initialize, once for each referenced package.
 */
public interface BehaviorPackage {

	/** Initialization function that is called with the start transition rule. */
	void initialize(Rule rule);
	
	/** Apply this package to the rule set. */
	void apply(RuleSet ruleset);
}
