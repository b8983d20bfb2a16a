/*
 * Shared instance of a Bank mapping loadout keys to LoadoutData.
 */
package dot.data.loadouts;

import dot.data.Bank;

public class LoadoutBank extends Bank<String,LoadoutData> {

	public static LoadoutBank instance = new LoadoutBank();
	
}
