/*
 * A shared registry that maps string keys to trigger input factories, reached through the static
 * instance.
 */
package dot.interaction.triggers.input;

import dot.data.Bank;

public class TriggerInputFactoryBank extends Bank<String, TriggerInputFactory> {
	public static TriggerInputFactoryBank instance = new TriggerInputFactoryBank();
}
