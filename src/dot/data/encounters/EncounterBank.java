/*
 * Singleton bank of encounters keyed by string, reached through instance.
 */
package dot.data.encounters;

import dot.data.Bank;

public class EncounterBank extends Bank<String, Encounter> {

	public static EncounterBank instance = new EncounterBank();

	private EncounterBank() {
	}
}
