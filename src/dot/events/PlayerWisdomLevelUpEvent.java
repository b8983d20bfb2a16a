/*
 * Carries the player's new wisdom level after it rises.
 */
package dot.events;

public class PlayerWisdomLevelUpEvent {

	public final int wisdomLevel;

	public PlayerWisdomLevelUpEvent(int wisdom) {
		this.wisdomLevel = wisdom;
	}
}
