/*
 * Singleton bank of overworld creation steps by key; the private constructor keeps instance the
 * only one.
 */
package dot.data.mapgen;

import dot.data.Bank;

public class CreateOverworldStepBank extends Bank<String, CreateOverworldStep> {
	
	public static CreateOverworldStepBank instance = new CreateOverworldStepBank();

	private CreateOverworldStepBank() {
	}
}
