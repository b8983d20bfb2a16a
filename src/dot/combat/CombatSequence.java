/*
 * Runs actions and stop checks on one AttackResult in the order they were added. Execution ends at
 * the first stop check that asks to stop, and the add methods return this so calls can be chained.
 */
package dot.combat;

import java.util.ArrayList;

public class CombatSequence {

	private final ArrayList<CombatSequenceWrapper> steps = new ArrayList<CombatSequenceWrapper>();
	
	public CombatSequence addAction(CombatSequenceAction step) {
		this.steps.add(new CombatSequenceWrapper(step));
		return this;
	}
	
	public CombatSequence addStop(CombatSequenceStop stop) {
		this.steps.add(new CombatSequenceWrapper(stop));
		return this;
	}
	
	public void execute(AttackResult result) {
		for (var step : steps) {
			if (!step.execute(result)) return;
		}
	}
}
