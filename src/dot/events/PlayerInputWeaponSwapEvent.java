/*
 * Data-free event signalling a player input to swap weapons.
 */
package dot.events;

public class PlayerInputWeaponSwapEvent {
	public PlayerInputWeaponSwapEvent() {
	}

}
