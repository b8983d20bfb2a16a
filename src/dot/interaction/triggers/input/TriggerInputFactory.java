/*
 * A keyed factory that builds a TriggerInput from Params; the key is what identifies it.
 */
package dot.interaction.triggers.input;

import dalrovel.Params;

public interface TriggerInputFactory {
	String getKey();
	TriggerInput create(Params params);
}
