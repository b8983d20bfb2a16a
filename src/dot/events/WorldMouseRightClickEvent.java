/*
 * Carries world coordinates of a right click.
 */
package dot.events;

public class WorldMouseRightClickEvent {

	public final int x;
	public final int y;

	public WorldMouseRightClickEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
