/*
 * Carries left-click coordinates in the world and whether the click was modified.
 */
package dot.events;

public class WorldMouseLeftClickEvent {

	public final int x;
	public final int y;
	public final boolean isModified;

	public WorldMouseLeftClickEvent(int x, int y, boolean isModified) {
		this.x = x;
		this.y = y;
		this.isModified = isModified;
	}
}
