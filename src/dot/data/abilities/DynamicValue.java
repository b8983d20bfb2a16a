package dot.data.abilities;

import java.io.Serializable;

/**
 * Used specifically to create Dynamic Values in a serializable manner for Abilities.
 * These are swapped for DynamicValues created via the DynamicValues bank.
 *
 */
public class DynamicValue implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public final String key = null;
	
	/**
	 * On deserialization this placeholder is swapped for the bank's DynamicValue looked up by key.
	 */
	private Object readResolve()
	{
		return dot.data.dynamicvalues.DynamicValue.Get(key);
	}
}
