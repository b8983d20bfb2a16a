/*
 * One weighted spawn choice that either repeats a referenced encounter a random number of times or
 * picks distinct monster keys from its list, spawning each a random number of times.
 */
package dot.data.encounters;

import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;

import dalrovel.Utils;

import java.util.ArrayList;

public class EncounterSpawnOption {
	public int minimum;
	public int maximum;
	public ArrayList<String> monsters;

	public double weight;
	public Encounter reference;
	/**
	 * Bounds on how many distinct keys are picked; both default to 0.
	 */
	public int minimumItemSelection;
	public int maximumItemSelection;

	{
		minimum = 1;
		maximum = 1;
		weight = 1.0;
		reference = null;
	}

	public ArrayList<Monster> generateSpawn() {
		ArrayList<Monster> items = new ArrayList<Monster>();

		// A reference overrides the monster list, and minimum and maximum then count repeats of
		// the whole encounter.
		if (this.reference != null) {
			int amount = Utils.randInt(this.minimum, this.maximum);
			for (int x = 0; x < amount; x++) {
				items.addAll(this.reference.generateSpawn());
			}

			return items;
		}

		ArrayList<String> clonedList = new ArrayList<String>(monsters);

		int selectionAmount = Utils.randInt(minimumItemSelection, maximumItemSelection);

		for (int x = 0; x < selectionAmount; x++) {
			if (clonedList.isEmpty()) {
				break;
			}

			int amount = Utils.randInt(this.minimum, this.maximum);

			// A zero count skips this pick without removing the key, so the key can still be
			// chosen later.
			if (amount == 0) {
				continue;
			}

			String monsterKey = Utils.randomItem(clonedList);
			for (int c = 0; c < amount; c++) {
				Monster monster = MonsterBank.instance.getSafe(monsterKey);

				// A missing key is logged and skipped for each copy.
				if (monster == null) {
					Logger.information("Failed to find monster with key: " + monsterKey);
					continue;
				}

				items.add(monster);
			}

			// each monster key is picked at most once
			clonedList.remove(monsterKey);
		}

		return items;
	}
}
