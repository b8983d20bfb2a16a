/*
 * Provides one shared Bank of String to DialogConversationFactory through the static instance; the
 * private constructor blocks any other instance.
 */
package dot.data.dialog;

import dot.data.Bank;

public class DialogBank extends Bank<String, DialogConversationFactory> {
	public static DialogBank instance = new DialogBank();
	
	private DialogBank() {
	}
}
