/*
 * An encounter spawns monsters by running each of its layers in order and joining their results
 * into one list.
 */
package dot.data.encounters;

import dot.data.monsters.Monster;

import java.util.ArrayList;

public class Encounter {
	public String key;
	public ArrayList<EncounterSpawnLayer> layers;

	{
		layers = new ArrayList<EncounterSpawnLayer>();
	}

	public ArrayList<Monster> generateSpawn() {
		ArrayList<Monster> items = new ArrayList<Monster>();

		for (EncounterSpawnLayer layer : layers) {
			items.addAll(layer.generateSpawn());
		}

		return items;
	}
}
