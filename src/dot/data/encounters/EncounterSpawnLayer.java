/*
 * Picks one spawn option per call by weighted random choice and returns that option's monsters.
 */
package dot.data.encounters;

import dot.data.monsters.Monster;

import dalrovel.Utils;

import java.util.ArrayList;

public class EncounterSpawnLayer {
	public ArrayList<EncounterSpawnOption> spawnOptions;

	{
		spawnOptions = new ArrayList<EncounterSpawnOption>();
	}

	public ArrayList<Monster> generateSpawn() {
		double totalWeight = this.spawnOptions.stream().mapToDouble(i -> i.weight).sum();
		double roll = Utils.randDouble() * totalWeight;

		ArrayList<Monster> monsters = new ArrayList<Monster>();

		// Cumulative weights choose the option: with weights 1 and 3 and a roll of 2.5, the total
		// passes 1 and then reaches 4, so the second is chosen; an empty list gives no monsters.
		double currentWeight = 0;
		for (EncounterSpawnOption dropOption : spawnOptions) {
			currentWeight += dropOption.weight;
			if (roll <= currentWeight) {
				ArrayList<Monster> spawnMonsters = dropOption.generateSpawn();

				if (spawnMonsters != null) {
					monsters.addAll(spawnMonsters);
				}

				break;
			}
		}

		return monsters;
	}
}
