/*
 * Carries the conditional execution results from using an item, storing the given list itself.
 */
package dot.events;

import dot.interaction.immediateeffects.execution.ConditionalExecutionResult;

import java.util.ArrayList;

public class PlayerUsedItemEvent {

	public final ArrayList<ConditionalExecutionResult> results;

	public PlayerUsedItemEvent(ArrayList<ConditionalExecutionResult> results) {
		this.results = results;
	}

}
