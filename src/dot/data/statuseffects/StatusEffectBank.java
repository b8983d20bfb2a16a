/*
 * Single shared bank of status effect definitions keyed by string, reached through the static
 * instance.
 */
package dot.data.statuseffects;

import dot.data.Bank;
import dot.data.StatusEffectDefinition;

public class StatusEffectBank extends Bank<String, StatusEffectDefinition> {
	public static StatusEffectBank instance = new StatusEffectBank();
 
	private StatusEffectBank() {
	}
}
