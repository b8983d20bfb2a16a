package dot.gui.overworld.overworldLocation.events;

/**
 * Notify the intent to enter the currently selected location
 */
public class LocationEnterButtonPressedEvent {
	
}
