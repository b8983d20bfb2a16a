/*
 * Singleton bank of map generation event definitions by key, with a private constructor.
 */
package dot.data.mapgen;

import dot.data.Bank;

public class MapgenEventDefinitionBank extends Bank<String, MapgenEventDefinition> {
	
	public static MapgenEventDefinitionBank instance = new MapgenEventDefinitionBank();

	private MapgenEventDefinitionBank() {
	}
}
