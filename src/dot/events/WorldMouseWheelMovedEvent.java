/*
 * Carries a mouse wheel movement: the pointer position, the rotation amount and a consumed flag.
 */
package dot.events;

public class WorldMouseWheelMovedEvent {

	public final boolean isConsumed;
		public final int wheel_rotation;
		public final int mouse_y;
		public final int mouse_x;

	/**
	 * Arguments come as x, y, rotation, consumed, the reverse of the field declaration order.
	 */
	public WorldMouseWheelMovedEvent(int mouse_x, int mouse_y, int wheel_rotation, boolean isConsumed) {
		this.mouse_x = mouse_x;
		this.mouse_y = mouse_y;
		this.wheel_rotation = wheel_rotation;
		this.isConsumed = isConsumed;
	}
}
