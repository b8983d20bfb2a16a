/*
 * Singleton bank of map generation instructions keyed by string, with a private constructor.
 */
package dot.data.mapgen;

import dot.data.Bank;

public class MapgenInstructionBank extends Bank<String, MapgenInstruction> {
	
	public static MapgenInstructionBank instance = new MapgenInstructionBank();

	private MapgenInstructionBank() {
	}
}
