package dot.loading.xml.overworldEvents;

import dot.data.Bank;
import dot.data.overworldevent.OverworldEvent;

public class OverworldEventBank extends Bank<String, OverworldEvent> {
	/**
	 * Single shared bank of overworld events keyed by event key.
	 */
	public static OverworldEventBank instance = new OverworldEventBank();

	private OverworldEventBank() {
	}
}
