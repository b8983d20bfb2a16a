package dot.events;

/**
 * Carries the new window width and height.
 */
public class WindowResizedEvent {

	public final int width;
	public final int height;

	public WindowResizedEvent(int width, int height) {
		this.width = width;
		this.height = height;
	}

}
