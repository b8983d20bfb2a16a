/*
 * Carries the raw key code used to select a direction target.
 */
package dot.events;

public class PlayerInputSelectDirectionTargetEvent {

	public final int keyCode;

	public PlayerInputSelectDirectionTargetEvent(int keyCode) {
		this.keyCode = keyCode;
	}

}
