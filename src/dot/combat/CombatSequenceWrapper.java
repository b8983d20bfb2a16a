/*
 * Holds either an action or a stop check, so CombatSequence can keep both in one ordered list. An
 * action always lets the sequence continue, while a stop check lets it continue only when
 * shouldStop returns false.
 */
package dot.combat;

public class CombatSequenceWrapper {

	private final CombatSequenceAction step;
	private final CombatSequenceStop stop;
	
	public CombatSequenceWrapper(CombatSequenceAction step) {
		this.step = step;
		this.stop = null;
	}
	
	public CombatSequenceWrapper(CombatSequenceStop stop) {
		this.step = null;
		this.stop = stop;
	}
	
	/// Returns false if execution should stop.
	public boolean execute(AttackResult result) {
		
		if (step != null) {
			step.execute(result);
			return true;
		}
		
		if (stop != null) {
			return !stop.shouldStop(result);
		}
				
		// A wrapper built from null holds neither, and the sequence simply continues past it.
		return true;
	}
}
