/*
 * Signal without data; its handler opens or closes the flag picker.
 */
package dot.gui.overworld.overworldlocationinfobox.events;

public class ShowFlagSelectionEvent {
	public ShowFlagSelectionEvent() {
	}
}
