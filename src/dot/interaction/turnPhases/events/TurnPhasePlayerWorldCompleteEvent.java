/*
 * A payload-free signal that no entities remain ready to act in the world phase.
 */
package dot.interaction.turnPhases.events;

public class TurnPhasePlayerWorldCompleteEvent {
}
