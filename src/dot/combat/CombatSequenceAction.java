/*
 * One step of a combat sequence that works on the shared AttackResult.
 */
package dot.combat;

public interface CombatSequenceAction {

	public void execute(AttackResult result);
}
