/*
 * Abstract factory that builds a behavior package for a monster from the game context service, the
 * rule set being built and a parameter set. Each subclass carries a fixed key, exposed through the
 * public field and getKey.
 */
package dot.data.monsterbehavior;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;

import dalrovel.Params;

public abstract class BehaviorPackageFactory {
	
	// ============================================================
	// Fields
	// ============================================================

	public final String key;

	// ============================================================
	// Abstract methods
	// ============================================================

	public BehaviorPackageFactory(String key) {
		this.key = key;
	}

	/**
	 * MonsterBehaviorBuilder calls this once per package reference, passing the reference's
	 * params, then calls apply and initialize on the result.
	 */
	public abstract BehaviorPackage create(GameContextService service, RuleSet ruleset, Params params);

	// ============================================================
	// Getters
	// ============================================================

	public String getKey() {
		return key;
	}
}
