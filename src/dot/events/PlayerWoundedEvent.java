/*
 * Signals a player wound, with a harvest flag and a play-sound flag.
 */
package dot.events;

public class PlayerWoundedEvent {

	public final boolean fromHarvest;
	public boolean playSound;

	public PlayerWoundedEvent() {
		fromHarvest = false;
		playSound = true;
	}

	/**
	 * Leaves playSound at Java's default of false, unlike the no-argument form.
	 */
	public PlayerWoundedEvent(boolean fromHarvest) {
		this.fromHarvest = fromHarvest;
	}
}
