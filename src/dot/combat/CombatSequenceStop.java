/*
 * A check that ends a combat sequence early when it returns true.
 */
package dot.combat;

public interface CombatSequenceStop {

	public boolean shouldStop(AttackResult result);
}
