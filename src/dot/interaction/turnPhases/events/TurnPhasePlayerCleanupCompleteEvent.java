/*
 * Signals that the player's cleanup phase has ended and carries whether the turn was passed.
 */
package dot.interaction.turnPhases.events;

public class TurnPhasePlayerCleanupCompleteEvent {
	public final boolean turnWasPassed;

	public TurnPhasePlayerCleanupCompleteEvent(boolean turnWasPassed) {
		this.turnWasPassed = turnWasPassed;
	}
}
