/*
 * Data-free event signalling that player stats were recalculated.
 */
package dot.events;

public class PlayerStatsRecalculatedEvent {

	public PlayerStatsRecalculatedEvent() {
	}

}
