/*
 * Event whose final added flag is set from the constructor's putIn argument.
 */
package dot.events;

public class BlinkersUpdatedEvent {
	public BlinkersUpdatedEvent(boolean putIn) {
		super();
		this.added = putIn;
	}

	public final boolean added;
}
