/*
 * Outcome of a debuff roll: it did not trigger, it triggered but was resisted, or it landed.
 */
package dot.combat;

public enum AttemptedDebuffResult {

	NotApplied,
	Resisted,
	Applied
}
