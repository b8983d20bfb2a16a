/*
 * Base for an input that is bound to one ActiveTrigger and is switched on and off through
 * subscribe and unsubscribe.
 */
package dot.interaction.triggers.input;

import dot.interaction.triggers.ActiveTrigger;

public abstract class TriggerInput {
	protected ActiveTrigger activeTrigger;

	public abstract void subscribe();
	public abstract void unsubscribe();

	public void attach(ActiveTrigger parent) {
		activeTrigger = parent;
	}

}
