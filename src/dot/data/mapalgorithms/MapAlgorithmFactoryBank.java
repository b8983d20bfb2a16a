/*
 * Single shared bank of map algorithm factories, looked up by string key.
 */
package dot.data.mapalgorithms;

import dot.data.Bank;

public class MapAlgorithmFactoryBank extends Bank<String, MapAlgorithmFactory> {
	
	public static MapAlgorithmFactoryBank instance = new MapAlgorithmFactoryBank();
}
