package dot.data.loottable;

import dot.data.Bank;

/**
 * Private constructor, so instance is the only bank.
 */
public class LootTableBank extends Bank<String,LootTable>  {
	
	public static LootTableBank instance = new LootTableBank();

	private LootTableBank() {}

}
