/*
 * Shared bank of monster definitions by key, plus helpers that turn a list of monsters into a
 * semicolon-separated key string and read such a string back by looking each key up in the bank.
 */
package dot.data.monsters;

import dot.data.Bank;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Stores all monster information
 */
public class MonsterBank extends Bank<String, Monster> {

	// ============================================================
	// static
	// ============================================================

	public static MonsterBank instance = new MonsterBank();

	public static ArrayList<Monster> loadFromFileInput(String input) {
		ArrayList<Monster> creatures = new ArrayList<>();

		if (input == null) {
			return creatures;
		}

		// An empty input splits into one blank piece, which is skipped, so it yields an empty
		// list. Pieces for which get returns null are dropped, so "rat;;ghost" with no ghost in
		// the bank gives only the rat.
		String[] creaturesStr = input.split(";");
		for (String creatureStr : creaturesStr) {
			if (creatureStr.isBlank()) {
				continue;
			}

			Monster matching = MonsterBank.instance.get(creatureStr);

			if (matching != null) {
				creatures.add(matching);
			}
		}

		return creatures;
	}

	/** Convert monsters into a save */
	public static String createMonsterSave(ArrayList<Monster> creatures) {
		if (creatures == null) {
			return "";
		}

		// A null list gives an empty string, which loadFromFileInput reads back as an empty list;
		// list order is kept in the joined keys.
		return creatures.stream().map(x -> x.key).collect(Collectors.joining(";"));
	}
}
