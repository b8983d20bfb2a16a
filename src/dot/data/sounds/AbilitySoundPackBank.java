/*
 * One shared registry of ability sound packs keyed by string, reached through the static instance.
 */
package dot.data.sounds;

import dot.data.Bank;

public class AbilitySoundPackBank extends Bank<String, AbilitySoundPack> {
	public static AbilitySoundPackBank instance = new AbilitySoundPackBank();
	private AbilitySoundPackBank() { }
}
