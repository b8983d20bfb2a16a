/*
 * Carries the chosen flag id; zero or below clears the location's flag.
 */
package dot.gui.overworld.overworldlocationinfobox.events;

public class FlagSelectedEvent {
	public final byte flagId;

	public FlagSelectedEvent(final byte flagId) {
		this.flagId = flagId;
	}
}
