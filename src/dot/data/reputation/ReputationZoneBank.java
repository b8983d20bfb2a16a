/*
 * Shared, string-keyed store of reputation zones; only this class can construct it.
 */
package dot.data.reputation;

import dot.data.Bank;

public class ReputationZoneBank extends Bank<String, ReputationZone> {

	public static ReputationZoneBank instance = new ReputationZoneBank();

	private ReputationZoneBank() {

	}

}
