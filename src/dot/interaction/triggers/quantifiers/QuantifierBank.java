/*
 * A shared registry that maps string keys to Quantifier implementations, reached through the
 * static instance.
 */
package dot.interaction.triggers.quantifiers;

import dot.data.Bank;

public class QuantifierBank extends Bank<String, Quantifier> {
	public static QuantifierBank instance = new QuantifierBank();
}
