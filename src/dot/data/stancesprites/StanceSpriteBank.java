/*
 * Single shared bank mapping string keys to stance sprite data, reached through the static
 * instance.
 */
package dot.data.stancesprites;

import dot.data.Bank;

public class StanceSpriteBank extends Bank<String, StanceSpriteData> {
	public static StanceSpriteBank instance = new StanceSpriteBank();

	private StanceSpriteBank() {
	}
}
