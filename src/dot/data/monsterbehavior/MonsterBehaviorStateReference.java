/*
 * Fixed pair naming a behavior package factory by key and carrying the parameters that
 * MonsterBehaviorBuilder passes to that factory.
 */
package dot.data.monsterbehavior;

import dalrovel.Params;

public class MonsterBehaviorStateReference {

	// ============================================================
	// Fields
	// ============================================================

	public final String key;
	public final Params params;

	// ============================================================
	// Create
	// ============================================================

	public MonsterBehaviorStateReference(String key, Params params) {
		this.key = key;
		this.params = params;
	}
}
