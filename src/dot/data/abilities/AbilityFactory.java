/*
 * Subclasses supply an AbilityData from the game context through create, under a fixed key.
 */
package dot.data.abilities;

import dot.GameContextService;

public abstract class AbilityFactory
{
	public final String key;
	
	public AbilityFactory(String key)
	{
		this.key = key;
	}

	public abstract AbilityData create(GameContextService service);
}
