/*
 * Carries world coordinates of a mouse movement.
 */
package dot.events;

public class WorldMouseMovedEvent {
	public final int x;
	public final int y;

	public WorldMouseMovedEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}

}
