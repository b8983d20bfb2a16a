/*
 * Data-free event signalling input to cycle to the next target.
 */
package dot.events;

public class PlayerInputSelectCycleTargetEvent {

	public PlayerInputSelectCycleTargetEvent() {
	}

}
