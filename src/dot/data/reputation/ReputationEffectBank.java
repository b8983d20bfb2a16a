/*
 * Shared, string-keyed store of reputation effects; only this class can construct it.
 */
package dot.data.reputation;

import dot.data.Bank;

public class ReputationEffectBank extends Bank<String, ReputationEffect> {

	public static ReputationEffectBank instance = new ReputationEffectBank();

	private ReputationEffectBank() {

	}

}
