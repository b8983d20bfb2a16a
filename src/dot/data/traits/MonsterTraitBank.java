/*
 * Holds the one shared Bank of MonsterTrait entries, keyed by string.
 */
package dot.data.traits;

import dot.data.Bank;

public class MonsterTraitBank extends Bank<String, MonsterTrait>
{
	public static MonsterTraitBank instance = new MonsterTraitBank();

	/**
	 * The private constructor makes instance the only bank.
	 */
	private MonsterTraitBank()
	{
	}
}
